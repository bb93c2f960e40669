/*
 * Parses the whole login response string into one object: the version strings, the URL whitelist
 * and no-history maps, resources, header and footer containers, layouts, notifications, the voice
 * flag and the hardware acceleration flag. Each section is handed to its own parser, and only the
 * inner map or list is kept. Any exception that reaches this method makes parse return null, so
 * callers must check for null. Sections whose own parser catches errors can still come back partly
 * filled.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginInfo {
	
	// デフォルトアプリバージョン
	public String latestVersion;
	public String minimumVersion;
	
	public Map              whiteList;
	public Map              noHistoryList;
	
	public ArrayList        resourcesInfo;
	
	public HashMap          header;
	public HashMap          footer;
	
	public ArrayList        layoutsInfo;
	
	public ArrayList        notificationInfo;
	
	// sound
	public boolean          usevoice;
	
	public boolean			usehardwareAcceleration;
	
	public static LoginInfo parse( String jsonString ){
		Logger.verbose(LoginInfo.class, "login/register/ response : " + jsonString);
		LoginInfo loginInfo = null;
		try {
			JSONObject json = new JSONObject( jsonString );
			loginInfo = new LoginInfo();
			
			// バージョン情報を取得
			loginInfo.latestVersion = JsonUtils.getString( json, "latest_app_version" );
			loginInfo.minimumVersion = JsonUtils.getString( json, "minimum_app_version" );
			
			// URLホワイトリストの情報取得
			JSONObject urlWhiteList = JsonUtils.getObject( json, "url_whitelist" );
			// Only the map inside each parsed helper is kept; the helper object itself is
			// discarded.
			loginInfo.whiteList     = UrlWhiteListInfo.parse( urlWhiteList ).urlWhiteList;
			
			// カレントページ管理されないページ一覧取得
			JSONObject historyObject = JsonUtils.getObject( json, "nohistorylist" );
			loginInfo.noHistoryList  = NoHistoryInfo.parse( historyObject ).noHistoryList;
			
			JSONArray resourcesArray       = JsonUtils.getArray( json, "resources" );
			loginInfo.resourcesInfo     = ResourcesInfo.parse( resourcesArray ).resourceData;
			
			JSONObject uicontainers = JsonUtils.getObject( json, "uicontainers" );
			loginInfo.header = new HashMap();
			loginInfo.footer = new HashMap();
			
			// Keys are sorted only by prefix. A key starting with "header" goes to header, one
			// starting with "footer" goes to footer, and any other key is ignored. Both maps are
			// keyed by the full JSON key.
			Iterator iterator = uicontainers.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				if( key.startsWith( "header" )){
					loginInfo.header.put( key, HeaderInfo.parse( JsonUtils.getObject( uicontainers, key ) ) );
				}else if( key.startsWith( "footer" )){
					loginInfo.footer.put( key, FooterInfo.parse( JsonUtils.getObject( uicontainers, key ) ) );
				}
			}
			
			loginInfo.layoutsInfo   = LayoutsInfo.parse( JsonUtils.getArray( json, "layouts" ) ).layoutData;
			
			loginInfo.notificationInfo = new ArrayList();
			JSONArray notifications = JsonUtils.getArray( json, "notifications" );
			int size = notifications.length();
			// notifications must be an array. Each element becomes one NotificationInfo, in order.
			for( int index =0; index< size; index++ ){
				JSONObject notification = JsonUtils.getObject( notifications, index );
				NotificationInfo info = NotificationInfo.parse( notification );
				loginInfo.notificationInfo.add( info );
			}
			
			// Read last, so a failure in the sound or android_settings section still discards
			// every earlier section through the null result.
			JSONObject sound = JsonUtils.getObject( json, "sound" );
			loginInfo.usevoice = JsonUtils.getBoolean( sound, "use_voice" );
			
			JSONObject settings = JsonUtils.getObject( json, "android_settings" );
			loginInfo.usehardwareAcceleration = JsonUtils.getBoolean( settings, "hardware_acceleration_enable" );
			
		} catch (Exception e) {
			Logger.logException(LoginInfo.class, "parse error", e);
			loginInfo = null;
		}
		return loginInfo;
	}
}
