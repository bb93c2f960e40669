package jp.co.jalmevik.android.app.animation;

import android.os.Handler;

import java.util.TimerTask;

import jp.co.jalmevik.android.app.AppHandler;
import jp.co.jalmevik.android.app.media.MovieController;

/**
 * Each run posts owner.resetText to the creating thread's Handler while AppHandler.redirecting is
 * true; otherwise it cancels itself.
 */
public class PollingTask extends TimerTask
{
	MovieController owner;
	private Handler handler;
	public PollingTask(MovieController owner)
	{
		this.owner = owner;
		this.handler = new Handler();
	}
	public void run()
	{
		if(!AppHandler.redirecting)
			cancel();
		else			
			handler.post(new PollingRunnable(this));
	}


}
