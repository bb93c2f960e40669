package jp.co.jalmevik.android.app.animation;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so the show or hide of the part is handed to a Handler.
 */
class TimerActionTask extends TimerTask
{
	final String id;
	final PartsHandler handler;
	final boolean show;
	private Handler uiHandler;

	TimerActionTask(String id, PartsHandler handler, boolean show)
	{
		this.id = id;
		this.handler = handler;
		this.show = show;
		// Binds to the constructing thread's Looper, so construct this on the UI thread.
		this.uiHandler = new Handler();
	}

	@Override
	public void run()
	{
		uiHandler.post(new TimerActionRunnable(this));
	}
}
