/*
 * Reads one footer menu button: link, script, enabled flag, bounds, and its normal and disabled
 * images. On any exception it logs and returns what was read so far.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class MenuInfo {
	public String href;
	public boolean enabled;
	public String script;
	public Rect rect;
	public String normal;
	public String disabled;
	
	public static MenuInfo parse( JSONObject json ){
		MenuInfo menu = new MenuInfo();
		try {
			menu.href = JsonUtils.getString( json, "href" );
			menu.script = JsonUtils.getString( json, "script" );
			menu.enabled = JsonUtils.getBoolean( json, "enabled" );
			
			// Uses the same "left,top,right,bottom" layout as HeaderButtonInfo. A bad rect also
			// skips both image names, since they are read after it.
			String rect = JsonUtils.getString( json, "rect" );
			String[] rectValue = rect.split( "," );
					
			menu.rect = new Rect( Integer.parseInt( rectValue[0] ), 
										Integer.parseInt( rectValue[1] ),
										Integer.parseInt( rectValue[2] ),
										Integer.parseInt( rectValue[3] ) );
			
			JSONObject imageObject = JsonUtils.getObject( json, "images" );			
			menu.normal = JsonUtils.getString( imageObject, "normal" );
			menu.disabled = JsonUtils.getString( imageObject, "disabled" );
			
		}catch (Exception e) {
			Logger.verbose( "MenuInfo", "MenuInfo Exception :"+e.getMessage() );
		}
		return menu;
	}
}
