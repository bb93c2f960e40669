/*
 * Base for the part handlers: it keeps views by part id, plus the show and hide Timers that switch
 * them at set times. scheduleTimers compares visibleSince and visibleUntil with
 * TimeUtil.adjustedNow as seconds and turns them into one-shot Timers running TimerActionTask.
 * hidePart cancels and forgets those Timers. Subclasses build views, call putView and implement
 * showPart.
 */
package jp.co.jalmevik.android.app.animation;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.TimeUtil;

public abstract class PartsHandler
{
	/**
	 * Static, so every handler instance and subclass shares one id-to-view map, and putting an id
	 * already used by another type replaces that entry.
	 */
	protected static Map views;
	/**
	 * Per instance, part id to Timer. Entries are removed when hidePart cancels them.
	 */
	protected Map showTimers;
	protected Map hideTimers;
	protected Context context;
	
	public PartsHandler(Context context){
		this.context = context;
	}
	
	private void removeView(String partsId)
	{
		if((views != null) && views.containsKey(partsId))
		{
			views.remove(partsId);
		}
	}
	
	private void putShowTimer(String partsId,Timer timer)
	{
		if(showTimers == null)
			showTimers = new HashMap();
		showTimers.put(partsId, timer);
	}

	private void putHideTimer(String partsId,Timer timer)
	{
		if(hideTimers == null)
			hideTimers = new HashMap();
		hideTimers.put(partsId, timer);
	}
	
	private Timer getShowTimer(String partsId)
	{
		if(showTimers != null && showTimers.containsKey(partsId))
		{
			return (Timer)showTimers.get(partsId);
		}
		return null;
	}
	
	private Timer getHideTimer(String partsId)
	{
		if(hideTimers != null && hideTimers.containsKey(partsId))
		{
			return (Timer)hideTimers.get(partsId);
		}
		return null;
	}	

	private void removeShowTimer(String partsId)
	{
		if(showTimers != null &&  showTimers.containsKey(partsId))
		{
			showTimers.remove(partsId);
		}
	}
	private void removeHideTimer(String partsId){
		if(hideTimers != null && hideTimers.containsKey(partsId))
		{
			hideTimers.remove(partsId);
		}		
	}	
	protected void putView(String partsId, View view)
	{
		if(views == null)
			views = new HashMap();
		views.put(partsId, view);
	}
	
	protected abstract void applyPart(PartsInfo partsInfo,String itemLocation);
	
	/**
	 * With now 100, visibleSince 160 schedules a show in 60000 ms. visibleSince 90 with
	 * visibleUntil 0 shows at once. A visibleUntil of 130 also schedules a hide in 30000 ms.
	 */
	protected void scheduleTimers(PartsInfo partsInfo,PartsHandler handler)
	{
		Logger.verbose(this, "setTimer start ");
		
		Long now = TimeUtil.adjustedNow();
		if(now < partsInfo.visibleSince)
		{
			// Each Timer is new and stored by id so that hidePart can cancel it later.
			TimerActionTask action = new  TimerActionTask(partsInfo.id,handler,true);
			Timer timer = new Timer(); 
			timer.schedule(action, (partsInfo.visibleSince - now) * 1000);
			putShowTimer(partsInfo.id, timer);
		}else if(partsInfo.visibleSince != 0 && (partsInfo.visibleUntil == 0 || partsInfo.visibleUntil > now))
		{
			handler.showPart(partsInfo.id);
		}
		
		if(partsInfo.visibleUntil > now)
		{
			TimerActionTask action = new  TimerActionTask(partsInfo.id,handler,false);
			Timer timer = new Timer(); 
			timer.schedule(action, (partsInfo.visibleUntil - now) * 1000);
			putHideTimer(partsInfo.id, timer);
		}
	}
	
	protected abstract void showPart(String id);
	
	/**
	 * The base version only cancels and forgets pending timers. The view subclasses call it before
	 * hiding their view.
	 */
	protected void hidePart(String id)
	{
		// まだ表示されてないなら
		Timer showTimer = getShowTimer(id);
		if(showTimer != null)
		{
			showTimer.cancel();
			removeShowTimer(id);
		}
		// まだ非表示されてないなら
		Timer hideTimer = getHideTimer(id);
		if(hideTimer != null)
		{
			hideTimer.cancel();
			removeHideTimer(id);
		}
	}
	
	/**
	 * Removes the id from the shared view map and from PartsManager's handler map, so hideById no
	 * longer reaches this handler for it.
	 */
	protected void removeFromManager(String id)
	{
		removeView(id);
		PartsManager.removeHandler(id);
		
	}
	
	protected View getView(String partsId)
	{
		if(views != null && views.containsKey(partsId))
		{
			return (View)views.get(partsId);
		}
		return null;
	}
}
