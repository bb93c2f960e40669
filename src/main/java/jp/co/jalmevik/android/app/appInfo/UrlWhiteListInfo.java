/*
 * Reads URL whitelist settings from JSON and merges the webview, browser, twitter and facebook
 * sections, in that order, into one map from key to int value.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

/**
 * URLホワイトリスト定義クラス
 * 
 */
public class UrlWhiteListInfo {
	/**
	 * ホワイトリスト
	 */
	public Map urlWhiteList;

	/**
	 * JSONからURLホワイトリスト定義クラスを返します
	 * @param json JSON
	 * @return URLホワイトリスト定義クラス
	 */
	public static UrlWhiteListInfo parse(JSONObject json){
		UrlWhiteListInfo urlWhiteListInfo = new UrlWhiteListInfo();
		try{
			// Created before any section is read, so the returned map is never null, even when the
			// first section fails.
			urlWhiteListInfo.urlWhiteList = new HashMap();

			JSONObject webviewObj = JsonUtils.getObject(json,"webview");
			Iterator<String> webviewKeys = webviewObj.keys();
			while(webviewKeys.hasNext()){
				String key = webviewKeys.next();
				int val = JsonUtils.getInt(webviewObj, key);
				// Values are stored boxed as Integer. All sections share one map, so a key in
				// several sections keeps the value of the last one read: for a key in webview and
				// facebook, facebook's value wins.
				urlWhiteListInfo.urlWhiteList.put(key, val);
			}

			JSONObject browserObj = JsonUtils.getObject(json,"browser");
			Iterator<String> browserKeys = browserObj.keys();
			while(browserKeys.hasNext()){
				String key = browserKeys.next();
				int val = JsonUtils.getInt(browserObj, key);
				urlWhiteListInfo.urlWhiteList.put(key, val);
			}

			JSONObject twitterObj = JsonUtils.getObject(json,"twitter");
			Iterator<String> twitterKeys = twitterObj.keys();
			while(twitterKeys.hasNext()){
				String key = twitterKeys.next();
				int val = JsonUtils.getInt(twitterObj, key);
				urlWhiteListInfo.urlWhiteList.put(key, val);
			}

			JSONObject facebookObj = JsonUtils.getObject(json,"facebook");
			Iterator<String> facebookKeys = facebookObj.keys();
			while(facebookKeys.hasNext()){
				String key = facebookKeys.next();
				int val = JsonUtils.getInt(facebookObj, key);
				urlWhiteListInfo.urlWhiteList.put(key, val);
			}

		}catch(Exception e){
			// A throw while reading one section stops the merge, keeping the entries from the
			// sections already read.
			Logger.verbose("UrlWhiteListInfo", "UrlWhiteListInfo Exception :" + e.getMessage());
		}
		return urlWhiteListInfo;
	}

}
