package jp.co.jalmevik.android.security;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.Map;

import jp.co.jalmevik.android.app.AppConfig;

public class UrlParser {

	/**
	 * クエリパラメータ（文字列）の取得.
	 *
	 * @param uri Uri
	 * @param key String
	 * @return str String
	 */
	public static String getStringQueryParameter(Uri uri, String key) {
		// Returns "" when the key is missing or decoding fails.
		String str = "";
		try {
			// クエリパラメータを取得する
			str = URLDecoder.decode(uri.getQueryParameter(key), "UTF-8");
			if (str != null) {
				return str;
			}
			str = "";
		} catch (Exception e) {
			Logger.verbose("UrlAnalysis", "getStringQueryParameter Exception: " + e.getMessage());
		}
		return str;
	}

	/**
	 * クエリパラメータ（数値）の取得.
	 *
	 * @param uri Uri
	 * @param key String
	 * @return Long
	 */
	public static Long getLongQueryParameter(Uri uri, String key) {
		// Returns 0 when the key is missing or not a whole number.
		Long value = 0L;
		try {
			// クエリパラメータを取得する
			value = java.lang.Long.valueOf(uri.getQueryParameter(key));
		} catch (Exception e) {
			Logger.verbose("UrlAnalysis", "getLongQueryParameter Exception: " + e.getMessage());
		}
		return value;
	}

	/**
	 * クエリパラメータ（Float値）の取得.
	 *
	 * @param uri Uri
	 * @param key String
	 * @return float
	 */
	public static Float getFloatQueryParameter(Uri uri, String key) {
		// Returns 0.0 when the key is missing or the value cannot be parsed.
		float value = 0.0f;
		try {
			// クエリパラメータを取得する
			value = Float.valueOf(uri.getQueryParameter(key));
		} catch (Exception e) {
			Logger.verbose("UrlAnalysis", "getFloatQueryParameter Exception: " + e.getMessage());
		}
		return value;
	}

	/**
	 * 対象文字列が指定のパターンに一致する？
	 *
	 * @param target url
	 * @param matchMap パターンと照合種別のマップ
	 * @return boolean true 一致するパターンがある
	 */
	public static boolean urlMatches(String target, Map matchMap) {

		try {
			// Values are Integer match codes, and an unknown code is skipped. Any exception, such
			// as a non-Integer value or a URL without a host, ends the scan and returns false.
			for (Object obj : matchMap.entrySet()) {
				Map.Entry entry = (Map.Entry) obj;
				String item = (String) entry.getKey();
				  switch ((Integer) entry.getValue()) {
					//urlが前方一致しているかどうか
					case 11:
						if(target.startsWith(item)) return true;
					 	break;
					//urlが完全一致しているかどうか
					case 12:
						if(target.equals(item)) return true;
						break;
					//urlが後方一致しているかどうか
					case 13:
						if(target.endsWith(item)) return true;
					 	break;

					 	//ドメインが前方一致しているかどうか
					case 21:
						if(Uri.parse(target).getHost().replace("www.", "").startsWith(item))  return true;
					 	break;
					 	//ドメインが完全一致しているかどうか
					case 22:
						if(Uri.parse(target).getHost().replace("www.", "").equals(item)) return true;
					 	break;
					 	//ドメインが後方一致しているかどうか
					case 23:
						if(Uri.parse(target).getHost().endsWith(item))return true;
					 	break;

					 	//URLが前方一致しているかどうか(自サーバー)
					case 31:
						if((target.startsWith(AppConfig.baseUrl))){
							// Only the leading baseUrl is taken off, so baseUrl + "/a/b" matches the
							// item "/a".
							if(target.substring(AppConfig.baseUrl.length()).startsWith(item))return true;
						}
						break;
					 	//URLが完全一致しているかどうか(自サーバー)
					case 32:
						if((target.startsWith(AppConfig.baseUrl))){
							if(target.substring(AppConfig.baseUrl.length()).equals(item))return true;
						}
						break;
						//URLが後方一致しているかどうか(自サーバー)
					case 33:
						if((target.startsWith(AppConfig.baseUrl))){
							// Unlike 31 and 32, compares the suffix of the whole target, not the
							// part after baseUrl.
							if(target.endsWith(item))return true;
						}
						break;
				  }
			}
		} catch (Exception e) {
			Logger.error("UrlAnalysis", "urlMatched Exception: " + e.getMessage());
		}
		return false;
	}
}
