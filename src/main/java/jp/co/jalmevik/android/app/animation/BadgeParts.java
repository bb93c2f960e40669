/*
 * Shows a badge part as an OverlayTextView inside the container that LayoutRegistry gives for a
 * location. applyPart first runs hidePart for the part's id. It then builds a new hidden view and
 * stores the view and this handler under that id. Next it calls the PartsPanel applyPart. Finally
 * it either shows the part at once or passes its times to scheduleTimers.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.app.view.OverlayTextView;
import jp.co.jalmevik.android.app.view.TextPartView;
import jp.co.jalmevik.android.security.TimeUtil;

public class BadgeParts extends PartsPanel
{

	public BadgeParts(Context context) {
		super(context);
	}


	/**
	 * Builds a new invisible OverlayTextView and adds it to the container.
	 * It returns null when LayoutRegistry has no container for itemLocation.
	 */
	protected TextPartView createView(String itemLocation)
	{
		OverlayTextView partView = null;
		
		ViewGroup view = LayoutRegistry.getView(itemLocation);
		if(view != null)
		{
			partView = new OverlayTextView(context);
			partView.setVisibility(View.INVISIBLE);
			view.addView(partView);
			
		}else
		{
			partView = null;
		}
		return partView;
	}
	
	
	//コンテナ
	@Override
	protected void applyPart(PartsInfo partsInfo,String itemLocation)
	{
		hidePart(partsInfo.id);
		
		// With no container for the location, nothing new is stored or registered for the id.
		OverlayTextView pView = (OverlayTextView) createView( itemLocation);
		if(pView != null)
		{
			putView(partsInfo.id,pView);
			super.applyPart(partsInfo, itemLocation);
			PartsManager.putHandler(partsInfo.id, this);
			
			Long now = TimeUtil.adjustedNow();
			// Shown at once only when no start time is set and the end time is unset or still
			// ahead. With visibleSince 0 and visibleUntil now+30, the part shows here and
			// scheduleTimers adds a hide timer.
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

	
	
	
	
}
