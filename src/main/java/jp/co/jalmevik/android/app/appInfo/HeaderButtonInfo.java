/*
 * Reads one header button's action, script, link, enabled and hidden flags, bounds and normal
 * image from JSON. Errors are logged at error level, and the partly filled object is returned.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class HeaderButtonInfo {
	public String action;
	public String script;
	public String href;
	public boolean enabled;
	public boolean hidden;
	public Rect rect;
	public String normal;
	
	public static HeaderButtonInfo parse( JSONObject json ){
		HeaderButtonInfo headerInfo = new HeaderButtonInfo();
		try {
			headerInfo.action = JsonUtils.getString( json, "action" );
			headerInfo.script = JsonUtils.getString( json, "script" );
			headerInfo.href = JsonUtils.getString( json, "href" );
			headerInfo.enabled = JsonUtils.getBoolean( json, "enabled" );
			headerInfo.hidden = JsonUtils.getBoolean( json, "hidden" );
			
			// rect is "left,top,right,bottom" in Rect's order, so "0,0,44,44" gives a 44-pixel
			// square. Fewer than four parts or a non-integer part throws, which leaves rect and
			// normal unset.
			String rect = JsonUtils.getString( json, "rect" );
			String[] rectValue = rect.split( "," );
					
			headerInfo.rect = new Rect( Integer.parseInt( rectValue[0] ), 
										Integer.parseInt( rectValue[1] ),
										Integer.parseInt( rectValue[2] ),
										Integer.parseInt( rectValue[3] ) );
			
			JSONObject imageObject = JsonUtils.getObject( json, "images" );			
 			headerInfo.normal = JsonUtils.getString( imageObject, "normal" );
			
		}catch (Exception e) {
			Logger.error( "HeaderButtonInfo","HeaderButtonInfo Exception :"+e.getMessage() );
		}
		return headerInfo;
	}
}
