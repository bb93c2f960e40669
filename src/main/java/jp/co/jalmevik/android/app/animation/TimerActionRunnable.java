/*
 * Applies a TimerActionTask's show flag. True calls showPart for the task's id on its handler, and
 * false calls hidePart.
 */
package jp.co.jalmevik.android.app.animation;

class TimerActionRunnable implements Runnable
{
	final TimerActionTask task;
	TimerActionRunnable( TimerActionTask task)
	{
		this.task = task;
	}
	
	public void run() {
		if(task.show)
		{
			task.handler.showPart(task.id);
		}else{
			task.handler.hidePart(task.id);
		}
	}
}
