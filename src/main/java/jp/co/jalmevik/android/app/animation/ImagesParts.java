/*
 * Shows the images part type as an AnimatedBackgroundView added hidden to the container for a
 * location and bound to the PartsInfo. applyPart replaces any part under the same id and registers
 * the view and this handler by id. It then shows the part now or defers to scheduleTimers.
 * hidePart cancels the part's timers, hides its view and removes both registrations.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.AnimatedBackgroundView;
import jp.co.jalmevik.android.security.TimeUtil;

public class ImagesParts extends PartsHandler
{

	public ImagesParts(Context context) {
		super(context);
	}


	private AnimatedBackgroundView createView(String itemLocation)
	{
		AnimatedBackgroundView pView = null;
		
		ViewGroup view = LayoutRegistry.getView(itemLocation);
		if(view != null)
		{
			pView = new AnimatedBackgroundView(context);
			pView.setVisibility(View.INVISIBLE);
			view.addView(pView);
			
		}else
		{
			pView = null;
		}
		return pView;
	}
	
	@Override
	protected void applyPart(PartsInfo partsInfo,String itemLocation)
	{
		
		// Runs before the new view is stored, so it acts on the view previously stored under this
		// id, if any.
		hidePart(partsInfo.id);
		
		AnimatedBackgroundView pView = createView(itemLocation);
		if(pView != null)
		{
			pView.bind(partsInfo);
			putView(partsInfo.id,pView);
			
			PartsManager.putHandler(partsInfo.id, this);
			
			Long now = TimeUtil.adjustedNow();
			if(partsInfo.visibleSince == 0 && (partsInfo.visibleUntil == 0 || partsInfo.visibleUntil > now))
			{
				showPart(partsInfo.id);
			}
			if(partsInfo.visibleSince > 0 ||  partsInfo.visibleUntil > 0 )
			{
				scheduleTimers(partsInfo, this);
			}	
		}

	}
	@Override
	protected void showPart(String id)
	{
		AnimatedBackgroundView view = (AnimatedBackgroundView)getView(id);
		// Ids without a stored view are ignored.
		if(view != null){
			view.show();
		}
	}
	@Override
	protected void hidePart(String id)
	{
		super.hidePart(id);

		AnimatedBackgroundView view = (AnimatedBackgroundView)getView(id);
		if(view != null){
			view.hide();
			removeFromManager(id);
		}
		
	}
	
	
}
