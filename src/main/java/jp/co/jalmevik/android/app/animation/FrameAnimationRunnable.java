/*
 * Sets the view's background to the task's current frame, then schedules the view's next timer
 * task after that frame's duration.
 */
package jp.co.jalmevik.android.app.animation;

class FrameAnimationRunnable implements Runnable
{
	final FrameAnimationTask task;
	FrameAnimationRunnable( FrameAnimationTask task)
	{
		this.task = task;
	}
	
	public void run() {
		task.view.setBackGround(task.currentFrame.path);
		task.view.getNewTimer().schedule(task.view.getNewTimerTask(), task.currentFrame.duration);
	}
}
