/*
 * Reads an HTTP response's headers and dispatches them. The access-time header sets the server
 * clock in TimeUtil, and a history header can turn off historyEnabled. UI-container, layout, sound
 * and parts headers go to the activity or are posted as Runnables on the handler. init must run
 * first to store the context, which the casts require to be a MainActivity, and the handler; the
 * posted tasks read the context back from here.
 */
package jp.co.jalmevik.android.security;

import android.content.Context;
import android.os.Handler;

import java.net.URLDecoder;

import jp.co.jalmevik.android.app.MainActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * レスポンスヘッダから情報を取得するクラス
 */
public class ResponseHeaderParser {

	/** コンテキスト */
	static Context context;

	/** 履歴をつくるか */
	public static boolean historyEnabled;

	private static Handler handler;

	/**
	 * 初期化する.
	 *
	 * @param ctx コンテキスト
	 * @param taskHandler ハンドラ
	 */
	public static void init(final Context ctx, final Handler taskHandler) {
		context = ctx;
		historyEnabled = true;
		handler = taskHandler;
	}

	/**
	 * ページヘッダーオブジェクトの解析.
	 *
	 * @param response レスポンス
	 * @param url URL
	 */
	public static void parseResponseHeaders(HttpResponse response, final String url) {
		if (response == null) {
			return;
		}

		final Header[] headers = response.getAllHeaders();

		try {
			// Reset for each response, so only a response that carries the no-record value turns
			// history off.
			historyEnabled = true;
			for (int i = 0; i < headers.length; i++) {
				String key = headers[i].getName();
				String val = headers[i].getValue();
				// Each value is URL-decoded as UTF-8 before matching, so "%2Fa" arrives as "/a".
				val = URLDecoder.decode(val, "UTF-8");

				// 現在時刻
				if (key.equals("X-Pokesettings-AccessTime")) {
					// A non-numeric value throws NumberFormatException, which the outer catch
					// logs.
					TimeUtil.setServerTime(java.lang.Long.valueOf(val));
					Logger.verbose(ResponseHeaderParser.class, "parse　ServerTime : " + TimeUtil.serverTime);
					continue;
				}

				// 履歴つくる系のリクエストかどうか
				if (key.equals("X-Pokecmd-History")) {
					if (val.equals("no-record")) {
						historyEnabled = false;
					}
					continue;
				}

				// テンプレートID
				if (key.equals("X-Pokecmd-UIContainer")) {
					((MainActivity)context).applyHeaderFooter(val, url);
					continue;
				}

				// レイアウト
				if (key.equals("X-Pokecmd-UIContainerLayout")) {
					// Layout, sound and parts work is posted to run later on the handler's thread,
					// unlike the container call above, which runs at once.
					handler.post(new UiContainerLayoutTask(val));
					continue;
				}

				// サウンド
				if (key.equals("X-Pokecmd-Sound")) {
					handler.post(new SoundTask(val));
					continue;
				}

				// パーツ
				if (key.startsWith("X-Pokecmd-UIParts")) {
					// A prefix match lets any header whose name begins with this text post a parts
					// task.
					handler.post(new UiPartsTask(val));
					continue;
				}
			}
		} catch (Exception e) {
			// A failing header ends the loop, so any headers after it are not handled.
			Logger.error(ResponseHeaderParser.class,"parse Exception : " + e);
		}
	}

}
