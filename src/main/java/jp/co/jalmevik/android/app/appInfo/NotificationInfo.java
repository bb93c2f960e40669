/*
 * Builds a notification definition from a URL query or a JSON object and precomputes the moments
 * it should fire. Both parse methods read id, title, body, start, end and a pipe-separated repeat
 * spec, normalise each spec field with TimeUtil.parseCronField, then pass the fields to
 * createWhen. createWhen builds the matching days from fields 2 to 4, expands them with hours and
 * minutes from fields 1 and 0, and keeps only the times inside the start–end window. Any failure
 * in either parse method leaves id empty.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.TimeUtil;
import jp.co.jalmevik.android.security.UrlParser;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

/**
 * テキスト通知パラメータクラス
 *
 */
public class NotificationInfo {
	/**
	 * ID
	 */
	public String id;
	/**
	 * 再生タイミング
	 */
	public ArrayList when;
	/**
	 * 開始日時(UNIXタイム)
	 */
	public Long start;
	/**
	 * 終了日時(UNIXタイム)
	 */
	public Long end;
	/**
	 * 通知繰り返しリセット日
	 */
	public String repeat;
	/**
	 * 分 時 日 月 曜日
	 */
	public String[] date;
	/**
	 * 見出し
	 */
	public String title;
	/**
	 * 本文
	 */
	public String body;

	/**
	 * 日付表記の数値の配列
	 */
	private static int[] getDateAry(String date){
		// Turns a comma list into ints, e.g. "5,15,30" gives {5,15,30} and "7" gives {7}; an empty
		// or non-numeric piece makes parseInt throw NumberFormatException, which the parse methods
		// catch.
		int[] dataAry;
		if(date.indexOf(",") != -1){
			String[] strAry = date.split(",");
			dataAry = new int[strAry.length];
			for(int i=0;i<strAry.length;i++){
				dataAry[i] = Integer.parseInt(strAry[i]);
			}
		}else{
			dataAry = new int[1] ;
			dataAry[0] = Integer.parseInt(date);
		}
		return dataAry;
	}

	/**
	 * 仮のカレンダーを作成
	 * @param timeAry 分の配列
	 * @param dateAry 時の配列
	 * @param calArray カレンダー配列
	 * @return 仮のカレンダー
	 */
	private static ArrayList createTempCalendars(int[] timeAry,int[] dateAry ,ArrayList calArray) {
		// createWhen passes minutes as timeAry, hours as dateAry and the matched days as calArray;
		// output order follows the loops: day, then hour, then minute.
		ArrayList newCalArray = new ArrayList();
		Calendar tempCal;

		// Differing lengths give every day × hour × minute combination, e.g. minutes {0} and hours
		// {9,18} give 9:00 and 18:00 on each day. Equal lengths pair by index instead: minutes
		// {0,30} with hours {9,18} give only 9:00 and 18:30, not four times.
		if(timeAry.length != dateAry.length){
			for (int calCnt = 0; calCnt < calArray.size(); calCnt++) {
				for (int dateCnt = 0; dateCnt < dateAry.length; dateCnt++) {
					for (int timeCnt = 0; timeCnt < timeAry.length; timeCnt++) {
						tempCal = Calendar.getInstance(TimeZone.getDefault());

						tempCal.set(((Calendar) calArray.get(calCnt)).get(Calendar.YEAR),
								((Calendar) calArray.get(calCnt)).get(Calendar.MONTH),
								((Calendar) calArray.get(calCnt)).get(Calendar.DATE),
								dateAry[dateCnt], timeAry[timeCnt]);
						newCalArray.add(tempCal);
					}
				}
			}
		}else{
			for (int calCnt = 0; calCnt < calArray.size(); calCnt++) {
				for (int dateCnt = 0; dateCnt < dateAry.length; dateCnt++) {
						tempCal = Calendar.getInstance(TimeZone.getDefault());

						tempCal.set(((Calendar) calArray.get(calCnt)).get(Calendar.YEAR),
								((Calendar) calArray.get(calCnt)).get(Calendar.MONTH),
								((Calendar) calArray.get(calCnt)).get(Calendar.DATE),
								dateAry[dateCnt], timeAry[dateCnt]);
						newCalArray.add(tempCal);
				}
			}
		}

		return newCalArray;
	}

	/**
	 * 通知する日のカレンダーを作成
	 * @param dateAry 日の配列
	 * @param timeAry 月の配列
	 * @param week 曜日の配列(0=日曜)
	 * @return 通知する日のカレンダー
	 */
	private static ArrayList createTempCalendars(int[] dateAry,int[] timeAry ,int[] week){
		// createWhen passes days of the month as dateAry, months as timeAry and allowed weekdays
		// as week; defDate holds the month and defWeek the day, with months as the outer loop.
		ArrayList calArray = new ArrayList();
		int dateCnt,weekCnt;
		int defDate,defWeek;
		Calendar tempCal;

		for(dateCnt=0;dateCnt<timeAry.length;dateCnt++){
			defDate = timeAry[dateCnt];

			for(weekCnt=0;weekCnt<dateAry.length;weekCnt++){
				defWeek = dateAry[weekCnt];

				// Drops impossible day-month pairs before building a date: month 2 keeps days up
				// to 28 only, so the 29th is dropped in every year, and months 4, 6, 9 and 11 drop
				// the 31st; months are compared 1-based.
				if((defDate == 2 && defWeek > 28)||((defDate == 4 || defDate == 6 || defDate == 9 || defDate == 11) && defWeek > 30)){
					continue;
				}

				tempCal = TimeUtil.createDate(defWeek, defDate);
				// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one matches the 0=Sunday
				// numbering of the week field.
				int tempWeek = tempCal.get(Calendar.DAY_OF_WEEK)-1;

				for(int cnt=0;cnt<week.length;cnt++){
					if(tempWeek == week[cnt]){
						calArray.add(tempCal);
						// Stops after the first match so a date is not added twice when the
						// weekday list repeats a value.
						break;
					}
				}
			}

		}
		return calArray;
	}

	/**
	 * 通知するタイミングを計算
	 * @param start 開始日時(0の場合は現在時刻)
	 * @param end 終了日時
	 * @param dateSetting 日付設定
	 * @return 通知タイミングの配列
	 */
	private static ArrayList createWhen(Long start,Long end,String[] dateSetting){
		ArrayList times = new ArrayList();
		Calendar cal;
		Long limits;

		// start and end are UNIX seconds and a start of 0 means from the current time; a null
		// start makes longValue throw, which parse catches.
		Long now = start;
		if (start.longValue() == 0L) {
			now = TimeUtil.currentSeconds();
		}

		ArrayList calendars = createTempCalendars(
				getDateAry(dateSetting[0]),
				getDateAry(dateSetting[1]),
				createTempCalendars(
						getDateAry(dateSetting[2]),
						getDateAry(dateSetting[3]),
						getDateAry(dateSetting[4])
				)
		);
		int size = calendars.size();
		for (int i = 0; i < size; i++) {
			cal = (Calendar) calendars.get(i);
			limits = TimeUtil.toSeconds(cal);
			// The window is inclusive at both ends and compared in seconds, but the stored value
			// is milliseconds from TimeUtil.toMillis.
			if ((limits <= end) && (limits >= now)) {
				times.add(TimeUtil.toMillis(cal));
			}
		}

		return times;
	}

	/**
	 * URLからテキスト通知パラメータの作成
	 * @param url テキスト通知ＵＲＬ
	 * @return テキスト通知パラメータ
	 */
	public static NotificationInfo parse(String url) {
		Logger.verbose("NotificationInfo", "NotificationInfo : " + url);

		Uri notificationUrl;
		NotificationInfo notificationInfo = new NotificationInfo();
		try{
			notificationUrl = Uri.parse(url);

			notificationInfo.id = UrlParser.getStringQueryParameter(notificationUrl, "id");
			notificationInfo.title = UrlParser.getStringQueryParameter(notificationUrl, "title");
			notificationInfo.body = UrlParser.getStringQueryParameter(notificationUrl, "body");
			notificationInfo.start = UrlParser.getLongQueryParameter(notificationUrl, "start");
			notificationInfo.end = UrlParser.getLongQueryParameter(notificationUrl, "end");
			notificationInfo.repeat = UrlParser.getStringQueryParameter(notificationUrl, "repeat");
			// The pipe is escaped because split takes a regex. createWhen reads indexes 0 to 4, so
			// fewer than five fields, including trailing empty ones that split drops, ends in an
			// exception and an empty id.
			String[] strs = notificationInfo.repeat.split("\\|");

			int size=strs.length;
			notificationInfo.date = new String[size];
			for(int i=0;i<size;i++){
				notificationInfo.date[i] = TimeUtil.parseCronField(i, strs[i]);
			}

			// タイミング作成
			notificationInfo.when = createWhen(notificationInfo.start,notificationInfo.end,notificationInfo.date);
		}catch(Exception e){
			// Fields set before the failure keep their values; only id is overwritten, so an empty
			// id marks a definition that could not be parsed.
			Logger.error("NotificationInfo", "NotificationInfo Exception : " + e.getMessage());

			//不正な指定の場合は空文字を設定
			notificationInfo.id = "";
		}

		return notificationInfo;
	}

	/**
	 * JSONからテキスト通知パラメータの作成
	 * @param json テキスト通知JSON
	 * @return テキスト通知パラメータ
	 */
	public static NotificationInfo parse(JSONObject json) {
		NotificationInfo notificationInfo = new NotificationInfo();
		try{
			notificationInfo.id = JsonUtils.getString(json,"id");
			notificationInfo.title = JsonUtils.getString(json,"title");
			notificationInfo.body = JsonUtils.getString(json,"body");
			notificationInfo.start = JsonUtils.getLong(json,"start");
			notificationInfo.end = JsonUtils.getLong(json,"end");
			notificationInfo.repeat = JsonUtils.getString(json,"repeat");
			String[] strs = notificationInfo.repeat.split("\\|");

			int size=strs.length;
			notificationInfo.date = new String[size];
			for(int i=0;i<size;i++){
				notificationInfo.date[i] = TimeUtil.parseCronField(i, strs[i]);
			}

			// タイミング作成
			notificationInfo.when = createWhen(notificationInfo.start,notificationInfo.end,notificationInfo.date);
		}catch(Exception e){
			// Same recovery as the URL form: fields already read stay and id becomes empty.
			Logger.error("NotificationInfo", "NotificationInfo Exception : " + e.getMessage());

			//不正な指定の場合は空文字を設定
			notificationInfo.id = "";
		}

		return notificationInfo;
	}

}
