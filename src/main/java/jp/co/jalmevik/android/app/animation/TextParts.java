/*
 * Shows a text part as a PartsTextView added hidden to the container that LayoutRegistry gives for
 * a location. applyPart runs hidePart for the id, builds the view and stores it under the id
 * before calling the PartsPanel applyPart. It then registers this handler with PartsManager.
 * Finally it shows the part at once or hands its times to scheduleTimers.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.PartsTextView;
import jp.co.jalmevik.android.app.view.TextPartView;
import jp.co.jalmevik.android.security.TimeUtil;

public class TextParts extends PartsPanel
{

	public TextParts(Context context) {
		super(context);
	}

	protected  TextPartView createView(String itemLocation)
	{
		PartsTextView textView = null;
		
		ViewGroup view = LayoutRegistry.getView(itemLocation);
		
		if(view != null)
		{
			textView = new PartsTextView(context);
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
		PartsTextView pView = (PartsTextView) createView( itemLocation);
		
		
		// A missing container means nothing new is stored or registered for the id.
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
			// Either time being set sends the part through scheduleTimers, which checks the times
			// again against the current time.
			if(partsInfo.visibleSince > 0 ||  partsInfo.visibleUntil > 0 )
			{
				scheduleTimers(partsInfo, this);
			}	
			}

	}

}
