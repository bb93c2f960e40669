/*
 * Text part that shows how far now is from a start or end time taken from its PartsInfo, redrawn
 * every second by a Timer. bind picks the target time and a UTC formatter built from the part's
 * format string. show draws once and then starts the timer, and hide stops it. show cancels any
 * earlier timer first, so at most one timer runs per view.
 */
package jp.co.jalmevik.android.app.view;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.jalmevik.android.app.animation.ViewRefreshTask;
import jp.co.jalmevik.android.app.appInfo.PartsInfo;
import jp.co.jalmevik.android.security.TimeUtil;

public class CountdownTextView extends TextPartView {
	private Timer timer;
	private DateFormat dateFormat;
	private Long targetTime;

	public CountdownTextView(Context context) {
		super(context);
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void show() {
		cancelTimer();
		timer = new Timer();
		ViewRefreshTask timerTask = new ViewRefreshTask(this);
		refresh();
		// First run comes after one second, since refresh above has already drawn the current
		// value.
		timer.schedule(timerTask, 1000, 1000);
		super.show();
	}

	public void showTime(Long elapsedTime) {
		setText(TimeUtil.formatTimestamp(elapsedTime, dateFormat));
	}

	@Override
	public void bind(PartsInfo partsInfo) {
		dateFormat = new SimpleDateFormat(partsInfo.format);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Only the type "downtimer" counts against endtime. Every other type uses starttime.
		if (partsInfo.type.equals("downtimer")) {
			targetTime = partsInfo.endtime;
		}
		else {
			targetTime = partsInfo.starttime;
		}
		super.bind(partsInfo);
	}

	@Override
	public void hide() {
		cancelTimer();
		super.hide();
	}

	public void refresh() {
		// An absolute difference, so a time 5000 ms before or after the target shows the same
		// 5000.
		Long now = TimeUtil.adjustedNow();
		// 経過時間の計算
		Long elapsedTime = Math.abs(now - targetTime);
		if (elapsedTime >= 0) {
			showTime(elapsedTime);
		}
	}

}
