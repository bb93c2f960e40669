/*
 * Parses one animation entry from JSON into public fields, recursing into a non-empty group array
 * so that a group holds a list of child entries. The type of from and to depends on property:
 * Boolean for hidden, Float for opacity and scale, String for position and bounds, and null
 * otherwise. Parse errors are logged, and the partly filled object is still returned.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimationData {
	
	// 1アニメーション、グループのアニメーションの両方で共通な項目
	public String   id;
	public float    duration;
	/**
	 * Kept as float but truncated to int where it is used, so 2.7 gives 2 repeats.
	 */
	public float    repeatcount;
	public boolean  autoreverse;
	public float    delay;
	
	// これらは、上記項目に加えて1つのアニメーションに対してのみ存在する項目
	public String   property;
	public Object   from;
	public Object   to;
	public String   timingFunction;
	
	// groupがtrueの時の、アニメーションの連結情報
	public boolean  isGroup;
	/**
	 * Only set when isGroup is true. It stays null for single entries.
	 */
	public ArrayList groupData;
	
	private static Object getObject( JSONObject json, String property,String key )
	{
		if( property.equals("hidden") ) {
			Boolean bool = Boolean.valueOf( JsonUtils.getBoolean( json, key ) );
			return bool;
		} else if( property.equals("opacity") ) {
			return JsonUtils.getFloat( json, key );
		} else if( property.equals("scale") ) {
			return JsonUtils.getFloat( json, key );
		} else if( property.equals("position") ) {
			return JsonUtils.getString( json, key );
		} else if( property.equals("bounds") ){
			return JsonUtils.getString( json, key );
		}
		
		return null;
	}

	public static AnimationData parse( JSONObject json ){
		AnimationData animationData = new AnimationData();
		// Fields are read in order, so an exception leaves every later field at its default.
		try {
			//ここ取得できない時きつ過ぎる。
			animationData.id = JsonUtils.getString( json, "id" );
			animationData.duration = JsonUtils.getFloat( json, "duration" );
			animationData.repeatcount = JsonUtils.getFloat( json, "repeatcount" );
			animationData.autoreverse = JsonUtils.getBoolean( json, "autoreverse" );
			animationData.delay = JsonUtils.getFloat( json, "delay" );
			
			// An empty group array means a single animation. Children are parsed by this same
			// method, and each keeps its own timing fields.
			JSONArray group = JsonUtils.getArray( json, "group" );
			if( group.length() == 0 ) {
				animationData.isGroup = false;
				
				animationData.property = JsonUtils.getString( json, "property" );
				animationData.from = getObject( json, animationData.property, "from" );
				animationData.to = getObject( json, animationData.property, "to" );
				animationData.timingFunction =  JsonUtils.getString( json, "timingFunction" );
			}else{
				animationData.isGroup = true;
				
				animationData.groupData = new ArrayList();
							
				for( int index=0; index<group.length(); index++) {
				  	JSONObject sub = JsonUtils.getObject( group, index );
				  	AnimationData groupSubData = parse( sub );
				  	animationData.groupData.add( groupSubData );
				}
			}
			
		}catch (Exception e) {
			Logger.verbose( "AnimationData", "AnimationData Exception :"+e.getMessage() );
		}
		return animationData;
	}
}
