/*
 * Reads values from org.json objects without letting exceptions escape. Each getter catches any
 * exception, logs it at verbose level and returns a fixed default: null, an empty array or string,
 * zero or false. A missing key, a JSON null and a wrongly typed value therefore look the same to
 * the caller. parseObjects builds on getObject to turn each child of an object into a model
 * instance through the class's static parse(JSONObject) method.
 */
package jp.co.jalmevik.android.app.json;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.jalmevik.android.security.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * JSONの各子オブジェクトを指定クラスのparseメソッドで変換したリストを生成
	 * 失敗時はnullを返す
	 */
	public static ArrayList parseObjects( JSONObject root, Class clazz ) {
		
		if( root == null ) return null;
		
		Iterator<String> keys = root.keys();
		ArrayList ret = new ArrayList();
		
		try {
			while(keys.hasNext()) {
				JSONObject obj = getObject( root ,keys.next() );
				// With a null clazz the loop still runs but adds nothing, so the result is an
				// empty list rather than null.
				if( clazz != null ){
					Method method;
					method = clazz.getMethod("parse", JSONObject.class ); //メソッドのリフレクションを作成
					// The method is invoked with a null receiver, so parse must be static, and a
					// child that is not an object reaches parse as null. Any failure, such as a
					// class without parse(JSONObject), drops the partial list and returns null.
					ret.add( method.invoke(null, obj) );
				}
			}
			return ret;
		} catch ( Exception e){
			Logger.verbose( JsonUtils.class, "JSONControler Exeption = " + e.getMessage() );
		}
		
		return null;
		
	}

	
	public static JSONObject getObject( JSONArray root, int index ){
		JSONObject result = null;
		try {
			result = root.getJSONObject( index );
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getJSONObject Exception : " + e.getMessage() );
		}
		return result;
	}
	
	public static JSONObject getObject( JSONObject root, String tag ){
		try {
			// isNull is true for an absent key and for a JSON null alike.
			return !root.isNull( tag ) ? root.getJSONObject( tag ) : null;
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getJSONObject Exception : " + e.getMessage() );
		}
		return null;
	}
	
	public static JSONArray getArray( JSONObject root, String tag ){
		try {
			// Returns an empty array rather than null, so callers can iterate the result without a
			// check.
			return !root.isNull( tag ) ? root.getJSONArray( tag ) : new JSONArray();
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getJSONArray Exception : " + e.getMessage() );
		}
		return new JSONArray();
	}

	
	public static String getString( JSONObject root, String tag ){
		try {
			return !root.isNull( tag ) ? root.getString( tag ) : "";
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getString Exception : " + e.getMessage() );
		}
		return "";
	}
	

	
	public static int getInt( JSONObject root, String tag ){
		try {
			return !root.isNull( tag ) ? root.getInt( tag ) : 0;
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getInt Exception : " + e.getMessage() );
		}
		return 0;
	}
	
	public static java.lang.Long getLong( JSONObject root, String tag ) {
		try {
			return !root.isNull( tag ) ? root.getLong( tag ) : 0;
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getLong Exception : " + e.getMessage() );
		}
		return 0l;
	}
	
	public static Float getFloat( JSONObject root, String tag ){
		try {
			// The value is read as a double and narrowed to float, so a value beyond the float
			// range becomes infinity.
			Double tmp = !root.isNull( tag ) ? root.getDouble( tag ) : 0.0;
			return tmp.floatValue();
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getFloat Exception : " + e.getMessage() );
		}
		return 0f;
	}
	
	public static boolean getBoolean( JSONObject root, String tag ){
		try {
			return !root.isNull( tag ) ? root.getBoolean( tag ) : false;
		} catch( Exception e ){
			Logger.verbose( JsonUtils.class, "getBoolean Exception : " + e.getMessage() );
		}
		return false;
	}
}
