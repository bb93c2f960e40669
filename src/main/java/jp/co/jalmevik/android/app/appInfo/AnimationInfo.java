/*
 * Parses a JSON array into a list of AnimationData, one per element, in order. If reading an
 * element throws, the error is logged and the list keeps the entries parsed before it.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationInfo {
	
	public ArrayList        animationData;
	
	public static AnimationInfo parse( JSONArray json ){
		AnimationInfo animationInfo = new AnimationInfo();
		try {
			animationInfo.animationData = new ArrayList();
			
			int size = json.length();
			for( int index =0; index<size; index++) {
				JSONObject object = JsonUtils.getObject( json, index );
				AnimationData tmpData = AnimationData.parse( object );
				animationInfo.animationData.add( tmpData );
			}
			
		}catch (Exception e) {
			Logger.verbose( "AnimationInfo", "AnimationInfo Exception :"+e.getMessage() );
		}
		return animationInfo;
	}
}
