/*
 * Refreshes the task's CountdownTextView on the thread it is posted to.
 */
package jp.co.jalmevik.android.app.animation;

class ViewRefreshRunnable implements Runnable
{
	final ViewRefreshTask task;
	ViewRefreshRunnable( ViewRefreshTask task)
	{
		this.task = task;
	}
	public void run() {
		task.view.refresh();
	}
}
