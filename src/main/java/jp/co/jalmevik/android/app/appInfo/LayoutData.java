/*
 * Reads one layout: a map from url key to integer, the list of container ids, and the main view
 * margin. The steps run in that order inside one try block, so a failure leaves the later fields
 * null and is only logged.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutData {
	public Rect     margin;
	public Map		urlsMap;
	public ArrayList containerList;  // ContainerのID(文字列)をリストにまとめたもの。
	
	
	public static LayoutData parse( JSONObject json ){
		LayoutData tmpData = new LayoutData();
		try {
			tmpData.urlsMap = new HashMap();
			JSONObject urls = JsonUtils.getObject( json, "urls" );
			
			// If urls is null, keys() throws and nothing after this is read.
			Iterator iterator = urls.keys();
			while( iterator.hasNext() ){
				String key = (String)iterator.next();
				int value  = JsonUtils.getInt( urls, key );
				tmpData.urlsMap.put( key, value );
			}
			
			tmpData.containerList = new ArrayList();
			
			JSONArray containers = JsonUtils.getArray( json, "containers" );
			int containerSize = containers.length();
			for( int containerIndex=0; containerIndex<containerSize; containerIndex++ ){
				String containerID = containers.getString( containerIndex );
				tmpData.containerList.add( containerID );
			}
			
			JSONObject mainview = JsonUtils.getObject( json, "mainview" );
			
			// android用項目だとある想定で
			String margin = JsonUtils.getString( mainview, "margin" );
			// The parts are reordered. For "10,20,30,40", Rect gets left 20, top 10, right 40 and
			// bottom 30. Fewer than four parts throws and leaves margin null.
			String[] marginValue = margin.split( "," );
			
			// メインビューとしては左、上、右、下の順番のようなのでそれに合わせる。
			tmpData.margin = new Rect( Integer.parseInt( marginValue[1] ), 
									   Integer.parseInt( marginValue[0] ), 
									   Integer.parseInt( marginValue[3] ), 
									   Integer.parseInt( marginValue[2] ) );
			
		}catch (Exception e) {
			Logger.verbose( "LayoutData", "LayoutData Exception :"+e.getMessage() );
		}
		return tmpData;
	}
}
