/*
 * Reads an overlay list from JSON: its rectangle, padding, one row template and the row
 * definitions, with the template and each row parsed by OverlayListContentsInfo.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * オーバーレイリスト情報定義クラス
 *
 */
public class OverlayListInfo {
	/**
	 * リストのRect
	 */
	public Rect rect;
	/**
	 * リストコンテンツのPadding
	 */
	public Rect padding;
	/**
	 * リストコンテンツのテンプレート定義
	 */
	public OverlayListContentsInfo listContentsTemplate;
	/**
	 * リストコンテンツリスト
	 */
	public ArrayList listContents = new ArrayList();

	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json
	 * @return オーバーレイリスト情報定義クラス
	 */
	public static OverlayListInfo parse(JSONObject json){
		OverlayListInfo listInfo = new OverlayListInfo();
		try{
			listInfo.rect = LayoutHelper.parseRect(JsonUtils.getString(json, "rect"));

			listInfo.padding = LayoutHelper.parseRectOffset(JsonUtils.getString(json, "padding"));

			// The template and each row are separate objects from the same parser, so rows take no
			// values from the template here.
			listInfo.listContentsTemplate = OverlayListContentsInfo.parse(JsonUtils.getObject(json, "contents-template"));

			JSONArray listContentsArray = JsonUtils.getArray(json, "contents");
			for(int i=0, len=listContentsArray.length(); i<len; i++){
				// Rows keep JSON order; rows parsed before a failure remain in listContents.
				listInfo.listContents.add(OverlayListContentsInfo.parse(JsonUtils.getObject(listContentsArray, i)));
			}

		}catch(Exception e){
			Logger.verbose("OverViewListInfo", "OverViewListInfo Exception :" + e.getMessage());
		}

		return listInfo;
	}

}
