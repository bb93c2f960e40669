/*
 * A layout that cycles through an array of messages in a text view and plays a fade animation each
 * time the text changes. Each advance schedules the next one after rotateIntervalMs through the
 * handler. A tap cancels the pending timed advance and advances at once.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DownloadingView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

	private AlphaAnimation fadeAnimation;

	/**
	 * 1000 × 10 × 1 = 10 000 ms between automatic advances.
	 */
	private final int rotateIntervalMs = 1000 * 10 * 1;


	private int messageIndex;
	private String[] messages;
	private Handler handler;
	private TextView messageView;

	public DownloadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showNextMessage() {
		this.messageIndex += 1;

		// Wraps to the first message after the last one. With three messages and a starting index
		// of 0, the index runs 1, 2, 0, 1, and so on.
		if(this.messageIndex >= this.messages.length) {
			this.messageIndex = 0;
		}

		messageView.setText(messages[messageIndex]);
		startFade(messageView);
		this.handler.sendEmptyMessageDelayed(0,  rotateIntervalMs);
	}

	private void startFade(View view) {
		fadeAnimation.setAnimationListener(this);
		view.startAnimation(fadeAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		messageView.clearAnimation();
		// The listener is detached after each run and reattached in startFade, so only animations
		// started there call back here.
		fadeAnimation.setAnimationListener(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		// Removing the queued message 0 first stops a tap from leaving two timed advances pending.
		this.handler.removeMessages(0);
		showNextMessage();
	}
}
