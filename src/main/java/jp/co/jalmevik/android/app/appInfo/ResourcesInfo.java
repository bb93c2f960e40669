package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;

import org.json.JSONArray;

public class ResourcesInfo {

	public ArrayList        resourceData;

	/**
	 * Parses the login reply's "resources" array into ResourceData items; a non-object element
	 * ends the list there, keeping the items before it.
	 */
	public static ResourcesInfo parse( JSONArray json ){
		ResourcesInfo resourcesInfo = new ResourcesInfo();
		resourcesInfo.resourceData = new ArrayList();
		try {
			int size = json.length();
			for( int index =0; index<size; index++) {
				resourcesInfo.resourceData.add( ResourceData.parse( json.getJSONObject( index ) ) );
			}
		}catch (Exception e) {
			Logger.verbose( "ResourcesInfo", "ResourcesInfo Exception :"+e.getMessage() );
		}
		return resourcesInfo;
	}
}
