/*
 * Provides epoch-second time helpers and a small expander for cron fields. setServerTime stores
 * the server clock and its offset from the device clock, and adjustedNow adds that offset to the
 * current device time; both values are static and shared.
 */
package jp.co.jalmevik.android.security;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 日時に関するユーティリティークラス.
 */
public class TimeUtil {

	/**
	 * In epoch seconds; 0 until a server time arrives.
	 */
	static public Long serverTime = 0L;
	static public Long timeOffset = 0L;

	public static Long currentSeconds() {

		final Calendar cal;
		cal = Calendar.getInstance(TimeZone.getDefault());
		return toSeconds(cal);
	}

	public static Long toSeconds(Calendar calendar) {
		final Long millis = toMillis(calendar);
		return TimeUnit.MILLISECONDS.toSeconds(millis);
	}

	/**
	 * Calendarをミリ秒に変換する
	 * @param calendar
	 * @return
	 */
	public static Long toMillis(Calendar calendar) {
		return calendar.getTime().getTime();
	}

	/**
	 * 時刻パラメタ生成
	 * @param from
	 * @param to
	 * @return
	 */
	private static String rangeList(int from, int to) {
		String str = "";

		// Returns an empty string when from > to; rangeList(3, 6) gives "3,4,5,6".
		if (from > to) return str;

		str += from;
		for (int i = (from + 1); i < (to + 1); i++) {
			str += "," + i;
		}
		return str;
	}

	/**
	 * 時刻項目のワイルドカードの展開
	 * @param fieldIndex
	 * @return
	 */
	private static String wildcardField(int fieldIndex) {
		// Indexes follow cron order (minute, hour, day, month, weekday), and any other index
		// expands to "".
		String str = "";
		switch (fieldIndex) {
		case 0: //分
			str = rangeList(0, 59);
			break;
		case 1://時
			str = rangeList(0, 23);
			break;
		case 2://日
			str = rangeList(1, 31);
			break;
		case 3://月
			str = rangeList(1, 12);
			break;
		case 4://曜日
			str = rangeList(0, 6);
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * およそのcron相当
	 * ワイルドカードと範囲指定までしかできない
	 * @param fieldIndex
	 * @param expr
	 * @return
	 */
	public static String parseCronField(int fieldIndex, String expr) {
		String e = expr;
		// Only "*" and a single "a-b" range are expanded, so "10-12" becomes "10,11,12". Anything
		// else, such as "5" or "1,3", is returned unchanged.
		if (e.equals("*")) {
			e = wildcardField(fieldIndex);
		} else if (e.indexOf("-") != -1) {
			String arg[] = e.split("-");
			e = rangeList(Integer.parseInt(arg[0]), Integer.parseInt(arg[1]));
		}
		return e;
	}

	/**
	 * UNIXタイムスタンプ(system)からフォーマット文字列に変換する
	 * @param utc
	 * @param format
	 * @return
	 */
	public static String formatTimestamp(Long utc, DateFormat format) {
		// utc is in seconds, while Timestamp takes milliseconds.
		Long ms = utc * 1000;
		Timestamp ts = new Timestamp(ms);
		return format.format(ts);
	}

	/**
	 * カレンダー生成
	 * @param day
	 * @param mon
	 * @return
	 */
	public static Calendar createDate(int day, int mon) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		// Calendar months are zero-based, hence mon - 1. The year and time of day keep their
		// current values.
		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, mon - 1);
		return cal;
	}

	/**
	 * apiヘッダからサーバーの時刻をセットする。
	 * @param utc
	 */
	public static void setServerTime(Long utc) {
		serverTime = utc;
		if (serverTime <= 0) {
			timeOffset = 0L;
		} else {
			// A server time of 1,000,100 against a device time of 1,000,000 gives an offset of
			// 100; a zero or negative server time clears the offset.
			timeOffset = serverTime - currentSeconds();
		}
	}

	/**
	 * 現在のタイムスタンプを返します（要サーバータイムスタンプ連携）。
	 * @return
	 */
	public static Long adjustedNow() {
		Long now;
		// A zero offset means no server time was set or the clocks agree; in both cases device
		// time is used.
		if (timeOffset != 0) {
			now = currentSeconds() + timeOffset;
		} else {
			now = currentSeconds();
		}
		return now;
	}

}
