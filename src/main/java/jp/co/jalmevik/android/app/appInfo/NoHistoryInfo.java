/*
 * Turns each key of a JSON object into a map entry holding its integer value as an Integer. A
 * value that getInt cannot read ends the loop; the error is logged and the entries read so far
 * remain. A null json throws at keys() and leaves the map empty.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class NoHistoryInfo {
	public Map         noHistoryList;
	
	public static  NoHistoryInfo parse( JSONObject json ){
		NoHistoryInfo noHistoryInfo = new NoHistoryInfo();
		try {
			noHistoryInfo.noHistoryList = new HashMap();
			Iterator iterator = json.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				int value  = JsonUtils.getInt( json, key );
				
				noHistoryInfo.noHistoryList.put(key, Integer.valueOf(value));
			}
			
		}catch (Exception e) {
			Logger.verbose( "NoHistoryInfo", "NoHistoryInfo Exception :"+e.getMessage() );
		}
		return noHistoryInfo;
	}
}
