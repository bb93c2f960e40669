/*
 * Shows an image part whose background is driven by a frame list. bind takes the frames from the
 * parts data, uses the first frame's path and duration, and prepares a FrameAnimationTask. show
 * then schedules a fresh task on a fresh Timer after that duration, and hide cancels the timer.
 * setBackGround turns a file URL into a cache key, then either reuses a cached Drawable or starts
 * a DrawableLoadTask whose BackgroundLoadListener caches and applies the result. bind must run
 * before show so that frames and duration are set.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import jp.co.jalmevik.android.app.animation.FrameAnimationTask;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.FrameImagesData;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.DrawableLoadTask;
import jp.co.jalmevik.android.security.Logger;

public class AnimatedBackgroundView extends ImagePartView {

	public int index = 0;
	/**
	 * Maps a URL, with the cache base directory prefix removed, to its loaded Drawable;
	 * BackgroundLoadListener fills it from the load result's URL, so the next request for the same
	 * file is served from memory.
	 */
	HashMap backgroundCache = new HashMap();
	private Timer timer;
	/**
	 * Stays 0 when the bound frame list is empty, so show then schedules the task with no delay.
	 */
	private Long duration = 0L;
	private ArrayList frames;
	private FrameAnimationTask timerTask;
	
	public AnimatedBackgroundView(Context context) {
		super(context);
	}
	
	private void cancelTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	private void cancelTimerTask() {
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	final void setBackDrawable(Drawable draw) {
		LayoutHelper.setBackground(this, draw);
	}

	@Override
	public void show() {
		timer = getNewTimer();
		// A task runs on one timer only, so each show schedules a new one.
		timer.schedule(getNewTimerTask(), duration);
		super.show();
	}

	@Override
	public void bind(PartsInfo data) {
		if (!data.frames.isEmpty()) {
			data.path = ((FrameImagesData) data.frames.get(0)).path;
			duration = ((FrameImagesData) data.frames.get(0)).duration;
		}
		frames = data.frames;
		timerTask = getNewTimerTask();
		super.bind(data);
	}

	@Override
	public void hide() {
		cancelTimer();
		super.hide();
	}
	
	/**
	 * Cancels any previous timer first, so only one timer owned by this view is live at a time.
	 */
	public Timer getNewTimer() {
		cancelTimer();
		timer = new Timer();
		return timer;
	}
	
	public FrameAnimationTask getNewTimerTask() {
		cancelTimerTask();
		timerTask = new FrameAnimationTask(frames, this);
		return timerTask;	
	}
	
	@Override
	public void setBackGround(String fileUrl) {
		try {
			if (null == fileUrl || fileUrl.isEmpty()) {
				return;
			}
			
			String url = fileUrl;
			if (url.indexOf(CacheFileManager.baseDir) != -1) {
				url = url.replace("file://" + CacheFileManager.baseDir, "");
			}
			if (backgroundCache.containsKey(url)) {
				setBackDrawable((Drawable)backgroundCache.get(url));
			} else {
				// Loading is asynchronous, so the background changes only when the listener's
				// onLoaded runs.
				new DrawableLoadTask(new BackgroundLoadListener(this)).execute(url, url);
			}
		} catch (Exception e) {
			Logger.verbose(this, "setBackGround Exception :" + e.getMessage());
		}
	}
}
