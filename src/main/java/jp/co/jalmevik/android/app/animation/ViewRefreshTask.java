/*
 * Each timer run posts a refresh of the CountdownTextView to the thread that built this task, so
 * the view is not touched from the Timer thread.
 */
package jp.co.jalmevik.android.app.animation;

import android.os.Handler;

import java.util.TimerTask;

import jp.co.jalmevik.android.app.view.CountdownTextView;

public class ViewRefreshTask extends TimerTask
{
	CountdownTextView view;
	private Handler handler;
	
	public ViewRefreshTask(CountdownTextView view)
	{
		this.view = view;
		this.handler = new Handler();
	}

	@Override
	public void run()
	{
		handler.post(new ViewRefreshRunnable(this));
	}
}
