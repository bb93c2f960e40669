/*
 * Reads a footer's dock, height, visibility and image, then parses each button with MenuInfo and
 * stores it under its JSON key. There is no try block here, so any exception thrown while reading
 * reaches the caller.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class FooterInfo {
	public String dock;
	public int height;
	public boolean visible;
	public String image;
	public HashMap  menuInfo;

	public static FooterInfo parse( JSONObject json ){
		FooterInfo footerInfo = new FooterInfo();
		footerInfo.dock = JsonUtils.getString( json, "dock" );
		footerInfo.height = JsonUtils.getInt( json, "height" );
		footerInfo.visible = JsonUtils.getBoolean( json, "visible" );
		footerInfo.image = JsonUtils.getString( json, "image" );
		
		JSONObject headerButtons = JsonUtils.getObject( json, "buttons" );
		// Created even when buttons is absent, so menuInfo is empty rather than null.
		footerInfo.menuInfo = new HashMap();
		
		if( headerButtons != null ){
			Iterator iterator = headerButtons.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				JSONObject buttonObj = JsonUtils.getObject( headerButtons, key );
				MenuInfo button = MenuInfo.parse( buttonObj );
				
				footerInfo.menuInfo.put( key,button );
			}
		}
		return footerInfo;
	}
}
