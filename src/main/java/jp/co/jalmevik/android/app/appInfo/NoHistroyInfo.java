package jp.co.jalmevik.android.app.appInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class NoHistroyInfo {
	public Map         noHistroyList;
	
	/**
	 * The map is created before the keys are read, so even a failure (including a null object)
	 * returns an instance with a non-null map holding the entries read so far.
	 */
	public static  NoHistroyInfo parse( JSONObject json ){
		NoHistroyInfo noHistroyInfo = new NoHistroyInfo();
		try {
			noHistroyInfo.noHistroyList = new HashMap();
			Iterator iterator = json.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				int value  = JsonUtils.getInt( json, key );
				
				noHistroyInfo.noHistroyList.put(key, Integer.valueOf(value));
			}
			
		}catch (Exception e) {
			Logger.verbose( "NoHistroyInfo", "NoHistroyInfo Exception :"+e.getMessage() );
		}
		return noHistroyInfo;
	}
}
