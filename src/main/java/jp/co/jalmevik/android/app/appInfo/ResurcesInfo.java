package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;

import org.json.JSONArray;

public class ResurcesInfo {

	public ArrayList        resourceData;

	/**
	 * Parses the login reply's "resources" array into ResourceData items; a non-object element
	 * ends the list there, keeping the items before it.
	 */
	public static ResurcesInfo parse( JSONArray json ){
		ResurcesInfo resurcesInfo = new ResurcesInfo();
		resurcesInfo.resourceData = new ArrayList();
		try {
			int size = json.length();
			for( int index =0; index<size; index++) {
				resurcesInfo.resourceData.add( ResourceData.parse( json.getJSONObject( index ) ) );
			}
		}catch (Exception e) {
			Logger.verbose( "ResurcesInfo", "ResurcesInfo Exception :"+e.getMessage() );
		}
		return resurcesInfo;
	}
}
