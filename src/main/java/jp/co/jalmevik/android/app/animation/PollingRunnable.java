package jp.co.jalmevik.android.app.animation;

/**
 * Calls resetText, showing the skip text, on the thread that created the PollingTask's Handler.
 */
class PollingRunnable implements Runnable
{
	final PollingTask task;
	PollingRunnable( PollingTask task)
	{
		this.task = task;
	}
	
	public void run() {
		task.owner.resetText();
	
	}
}
