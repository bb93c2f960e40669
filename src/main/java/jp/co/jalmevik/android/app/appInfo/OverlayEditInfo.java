/*
 * Reads an overlay text-entry definition from JSON: id, rectangle, the placeholder text and colour
 * under message.default, the colour used while typing under message.input, and max-length.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONObject;

/**
 * オーバーレイエディットテキスト情報定義クラス
 *
 */
public class OverlayEditInfo {
	/**
	 * ID
	 */
	public String id;
	/**
	 * Rect
	 */
	public Rect rect;
	/**
	 * デフォルトテキスト
	 */
	public String defaulttext;
	/**
	 * デフォルトテキストカラー
	 */
	public String defaultcolor;
	/**
	 * 入力時テキストカラー
	 */
	public String inputcolor;
	/**
	 * 入力テキストの最大文字数
	 */
	public int maxlength;


	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json JSON
	 * @return オーバーレイエディットテキスト情報定義クラス
	 */
	public static OverlayEditInfo parse(JSONObject json) {
		// Unlike the sibling parsers, null input yields null rather than an empty instance, so
		// OverlayInfo.editInfo is null whenever getObject hands it null for edittext.
		if (json == null) {
			return null;
		}

		OverlayEditInfo editInfo = new OverlayEditInfo();
		try{
			editInfo.id = JsonUtils.getString(json,"id");
			editInfo.rect = LayoutHelper.parseRect(JsonUtils.getString(json,"rect"));

			JSONObject msgObj = JsonUtils.getObject(json,"message");
			JSONObject defaultObj = JsonUtils.getObject(msgObj,"default");
			editInfo.defaulttext = JsonUtils.getString(defaultObj,"text");
			editInfo.defaultcolor = JsonUtils.getString(defaultObj,"color");
			JSONObject inputObj = JsonUtils.getObject(msgObj,"input");
			editInfo.inputcolor = JsonUtils.getString(inputObj,"color");

			editInfo.maxlength = JsonUtils.getInt(json, "max-length");
		}catch(Exception e){
			// A failure keeps the fields read so far; maxlength stays 0 if its read was not
			// reached.
			Logger.verbose("OverlayEditInfo", "OverlayEditInfo Exception : " + e.getMessage());
		}

		return editInfo;
	}

}
