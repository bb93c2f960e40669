/*
 * Reads a header's dock, height, visibility and image, then parses each entry of its buttons
 * object with HeaderButtonInfo, keyed by its JSON key. There is no try block, so read errors reach
 * the caller.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.HashMap;
import java.util.Iterator;

import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class HeaderInfo {
	public String dock;
	public int height;
	public boolean visible;
	public String image;
	public HashMap  headerButtonInfo;
	
	public static HeaderInfo parse( JSONObject json ){
		HeaderInfo headerInfo = new HeaderInfo();
		headerInfo.dock = JsonUtils.getString( json, "dock" );
		headerInfo.height = JsonUtils.getInt( json, "height" );
		headerInfo.visible = JsonUtils.getBoolean( json, "visible" );
		headerInfo.image   = JsonUtils.getString( json, "image" );
		
		JSONObject headerButtons = JsonUtils.getObject( json, "buttons" );
		// Unlike FooterInfo, the map is only created when buttons exists, so headerButtonInfo is
		// null without it.
		if( headerButtons != null ){
			headerInfo.headerButtonInfo = new HashMap();
			
			Iterator iterator = headerButtons.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				JSONObject buttonObj = JsonUtils.getObject( headerButtons, key );
				HeaderButtonInfo button = HeaderButtonInfo.parse( buttonObj );
				
				headerInfo.headerButtonInfo.put( key,button );
			}
		}
		return headerInfo;
	}
}
