/*
 * Reads a text label for overlays from JSON: font, rectangle, alignment, colour and text,
 * background colours for the normal and active states, an action, a link, and normal and active
 * background images.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONObject;

/**
 * オーバーレイテキストデータクラス
 *
 */
public class OverlayTextData {
	/**
	 * フォント名など
	 */
	public String font;
	/**
	 * テキスト表示領域のRect文字列
	 */
	public String rectStr;
	/**
	 * テキスト表示領域のRect
	 */
	public Rect rect;
	/**
	 * テキストアライン
	 */
	public String txtAlign;
	/**
	 * テキスト色など
	 */
	public String txtColor;
	/**
	 * テキスト
	 */
	public String text;
	/**
	 * テキストの背景色
	 */
	public String normalColor;
	/**
	 * テキストの背景色
	 */
	public String activeColor;
	/**
	 * Background image path for the normal state, read from background-image.normal.
	 */
	public String normalimage;
	/**
	 * Background image path for the active state, read from background-image.active.
	 */
	public String activeimage;
	/**
	 * Actionテキスト
	 */
	public String action;
	/**
	 * リンク先URL （厳密にはhrefなのだが、、、）
	 */
	public String href;


	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json
	 * @return オーバーレイテキストデータクラス
	 */
	public static OverlayTextData parse(JSONObject json){
		OverlayTextData textData = new OverlayTextData();
		try{
			textData.font = JsonUtils.getString(json,"font-android");
			// Android-specific keys take priority: font-android is used unless it is empty, then
			// font; the same fallback applies to rect-android and rect.
			if(textData.font.isEmpty()){
				textData.font = JsonUtils.getString(json,"font");
			}
			textData.rectStr = JsonUtils.getString(json,"rect-android");
			if(textData.rectStr.isEmpty()){
				textData.rectStr = JsonUtils.getString(json,"rect");
			}
			// The raw string stays in rectStr next to this parsed rect.
			textData.rect = LayoutHelper.parseRect(textData.rectStr);
			textData.txtAlign = JsonUtils.getString(json,"text-align");
			textData.txtColor = JsonUtils.getString(json,"color");
			textData.text = JsonUtils.getString(json,"text");

			// normal and active are nested objects; only their color entries are read.
			JSONObject normalObj = JsonUtils.getObject(json,"normal");
			textData.normalColor = JsonUtils.getString(normalObj,"color");

			JSONObject activeObj = JsonUtils.getObject(json,"active");
			textData.activeColor = JsonUtils.getString(activeObj,"color");

			textData.action = JsonUtils.getString(json,"action");
			textData.href = JsonUtils.getString(json,"href");

			JSONObject imageObj = JsonUtils.getObject(json,"background-image");
			textData.normalimage = JsonUtils.getString(imageObj,"normal");
			textData.activeimage = JsonUtils.getString(imageObj,"active");
		}catch(Exception e){
			Logger.verbose("OverViewTextData", "OverViewTextData Exception :" + e.getMessage());
		}

		return textData;
	}
}
