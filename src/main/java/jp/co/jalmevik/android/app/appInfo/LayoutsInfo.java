/*
 * Parses each element of a JSON array as a LayoutData, keeping their order. getJSONObject throws
 * for a non-object element, which ends the loop; the error is logged and the layouts read so far
 * are returned.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutsInfo {
	
	public ArrayList        layoutData;
	
	public static LayoutsInfo parse( JSONArray json ){
		LayoutsInfo layoutInfo = new LayoutsInfo();
		try {
			layoutInfo.layoutData = new ArrayList();

			int size = json.length();
			for( int index =0; index<size; index++) {
				JSONObject object = json.getJSONObject( index );
				LayoutData tmpData = LayoutData.parse( object );
				layoutInfo.layoutData.add( tmpData );
			}
			
		}catch (Exception e) {
			Logger.verbose( "LayoutsInfo", "LayoutsInfo Exception :"+e.getMessage() );
		}
		return layoutInfo;
	}
}
