/*
 * Reads an image path and a duration from one JSON object. On an exception it logs and returns the
 * object with whatever fields were already set.
 */
package jp.co.jalmevik.android.app.appInfo;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class FrameImagesData {
	public String   path;
	/**
	 * A boxed Long, so it stays null if reading fails before it is set.
	 */
	public Long     duration;
	
	public static FrameImagesData parse( JSONObject json ){
		FrameImagesData frameImagesData = new FrameImagesData();
		try {
			frameImagesData.path = JsonUtils.getString( json, "path" );
			frameImagesData.duration = JsonUtils.getLong( json, "duration" );
			
		}catch (Exception e) {
			Logger.verbose( "FrameImagesData", "FrameImagesData Exception :"+e.getMessage() );
		}
		return frameImagesData;
	}
}
