/*
 * Shows a single-image part as a PartsFrameView added hidden to the container that LayoutRegistry
 * gives for a location. applyPart hides any part already under the id, binds the new view to the
 * PartsInfo and registers the view and handler by id. It then shows the part now or defers to
 * scheduleTimers. hidePart cancels the pending timers, hides the view and drops both
 * registrations.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.PartsFrameView;
import jp.co.jalmevik.android.security.TimeUtil;

public class ImageParts extends PartsHandler
{

	public ImageParts(Context context) {
		super(context);
	}


	/**
	 * Returns null when no container is registered for itemLocation, and applyPart then adds
	 * nothing.
	 */
	private PartsFrameView createView(String itemLocation)
	{
		PartsFrameView pView = null;
		
		ViewGroup view = LayoutRegistry.getView(itemLocation);
		if(view != null)
		{
			pView = new PartsFrameView(context);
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
		
		hidePart(partsInfo.id);
		
		PartsFrameView pView = createView(itemLocation);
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
		PartsFrameView partsView = (PartsFrameView)getView(id); 
		if(partsView != null ) {
			partsView.show();
		}
	}

	@Override
	protected void hidePart(String id) {
		super.hidePart(id);
		PartsFrameView frameView = (PartsFrameView) getView(id);
		if(frameView != null)
		{
			frameView.hide();
			// Registrations are dropped only when a view was found, so a second hide for the same
			// id just cancels any timers.
			removeFromManager(id);
		}
	}
	
	
}
