/*
 * Holds one resource entry read from JSON, with each field taken from the key of the same name.
 */
package jp.co.jalmevik.android.app.appInfo;

import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

public class ResourceData {
	public long timestamp;
	public String source;
	public long size;
	public String storepath;
	public boolean lazyload;
	public boolean persist;

	public static ResourceData parse(JSONObject json) {
		// No try block, unlike the other parsers in this package, so anything JsonUtils throws
		// reaches the caller.
		ResourceData data = new ResourceData();
		data.timestamp = JsonUtils.getLong(json, "timestamp");
		data.source = JsonUtils.getString(json, "source");
		data.size = JsonUtils.getLong(json, "size");
		data.storepath = JsonUtils.getString(json, "storepath");
		data.lazyload = JsonUtils.getBoolean(json, "lazyload");
		data.persist = JsonUtils.getBoolean(json, "persist");

		return data;
	}
}
