/*
 * Steps an AnimatedBackgroundView one frame per timer run and posts the drawing to the thread that
 * built the task, through its Handler.
 */
package jp.co.jalmevik.android.app.animation;

import android.os.Handler;

import java.util.ArrayList;
import java.util.TimerTask;

import jp.co.jalmevik.android.app.appInfo.FrameImagesData;
import jp.co.jalmevik.android.app.view.AnimatedBackgroundView;

public class FrameAnimationTask extends TimerTask
{
	AnimatedBackgroundView view;
	private Handler handler;
	private ArrayList frames;
	private int frameCount;
	private int frameIndex = 0;
	FrameImagesData currentFrame;

	public FrameAnimationTask(ArrayList frames, AnimatedBackgroundView view)
	{
		this.view = view;
		this.handler = new Handler();
		this.frames = frames;
		this.frameCount = frames.size();
	}

	@Override
	public void run()
	{
		// With an empty frame list nothing is posted, so no next task is scheduled.
		if(frameCount != 0)
		{
			view.index++;
			// The counter lives on the view, so it carries over between tasks. Index 4 becomes 5,
			// and with 3 frames that picks frame 2.
			frameIndex = view.index  % frameCount;
			currentFrame = (FrameImagesData)this.frames.get(frameIndex);
			handler.post(new FrameAnimationRunnable(this));
		}
	}
}
