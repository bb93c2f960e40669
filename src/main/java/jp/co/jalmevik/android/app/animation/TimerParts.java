/*
 * Serves the downtimer and uptimer part types as a CountdownTextView added hidden to the container
 * for a location. applyPart follows the other panel parts: it hides the old part under the id, and
 * builds and stores the view before the PartsPanel applyPart. It then registers the handler and
 * shows the part now or schedules it by visibleSince and visibleUntil.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.CountdownTextView;
import jp.co.jalmevik.android.app.view.TextPartView;
import jp.co.jalmevik.android.security.TimeUtil;

public class TimerParts extends PartsPanel
{

	public TimerParts(Context context) {
		super(context);
	}

	protected TextPartView createView(String itemLocation)
	{
		CountdownTextView textView = null;
		
		ViewGroup view = LayoutRegistry.getView(itemLocation);
		
		if(view != null)
		{
			textView = new CountdownTextView(context);
			textView.setVisibility(View.INVISIBLE);
			view.addView(textView);
			
		}else
		{
			textView = null;
		}
		return textView;
	}
	
	
	//コンテナ
	@Override
	protected void applyPart(PartsInfo partsInfo,String itemLocation)
	{
		hidePart(partsInfo.id);
		
		CountdownTextView pView = (CountdownTextView) createView(itemLocation);
		if(pView != null)
		{
			putView(partsInfo.id,pView);
			
			
			super.applyPart(partsInfo, itemLocation);
			PartsManager.putHandler(partsInfo.id, this);		

			Long now = TimeUtil.adjustedNow();
			if(partsInfo.visibleSince == 0 && (partsInfo.visibleUntil == 0 || partsInfo.visibleUntil > now))
			{
				showPart(partsInfo.id);
				
			}
			// A start time already past still goes through scheduleTimers, which then shows the
			// part at once. With both times 0, this is skipped.
			if(partsInfo.visibleSince > 0 ||  partsInfo.visibleUntil > 0 )
			{
				scheduleTimers(partsInfo, this);
			}	
		}
	}
}
