/*
 * Reads one overlay list row from JSON: its width and height, normal and active background images,
 * a text label parsed by OverlayTextData, and icons parsed into OverlayImgData entries through
 * JsonUtils.parseObjects.
 */
package jp.co.jalmevik.android.app.appInfo;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;

import org.json.JSONObject;

/**
 * オーバーレイリストコンテンツ定義クラス
 *
 */
public class OverlayListContentsInfo {
	/**
	 * リストコンテンツの幅
	 */
	public int width;
	/**
	 * リストコンテンツの高さ
	 */
	public int height;
	/**
	 * Normal背景画像パス
	 */
	public String normalBackImg;
	/**
	 * Active背景画像パス
	 */
	public String activeBackImg;
	/**
	 * ViewのLabel定義
	 */
	public OverlayTextData label;
	/**
	 * ViewのIcon定義リスト
	 */
	public ArrayList iconList = new ArrayList();

	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json
	 * @return オーバーレイリストコンテンツ定義クラス
	 */
	public static OverlayListContentsInfo parse(JSONObject json){
		OverlayListContentsInfo listContentsInfo = new OverlayListContentsInfo();
		try{
			listContentsInfo.width = JsonUtils.getInt(json, "width");
			listContentsInfo.height = JsonUtils.getInt(json, "height");

			JSONObject bgimgObj = JsonUtils.getObject(json, "background-image");
			listContentsInfo.normalBackImg = JsonUtils.getString(bgimgObj, "normal");
			listContentsInfo.activeBackImg = JsonUtils.getString(bgimgObj, "active");

			listContentsInfo.label = OverlayTextData.parse(JsonUtils.getObject(json, "label"));

			JSONObject iconsObj = JsonUtils.getObject(json, "icons");
			// Replaces the list created at the field with the result of parseObjects over the
			// icons object.
			listContentsInfo.iconList = JsonUtils.parseObjects(iconsObj, OverlayImgData.class);

		}catch(Exception e){
			// A failure keeps the fields read so far; width and height stay 0 if the first read
			// fails.
			Logger.verbose("OverViewListIconsInfo", "OverViewListIconsInfo Exception :" + e.getMessage());
		}

		return listContentsInfo;
	}

}
