/*
 * Reads one overlay icon from JSON: its rectangle from rect and the normal and active image paths
 * from the nested images object.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONObject;

/**
 * オーバーレイ画像データクラス
 *
 */
public class OverlayImgData {
	/**
	 * 画像のRect
	 */
	public Rect iconImgRect;
	/**
	 * Normal画像パス
	 */
	public String normalIconImg;
	/**
	 * Active画像パス
	 */
	public String activeIconImg;

	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json
	 * @return オーバーレイ画像データクラス
	 */
	public static OverlayImgData parse(JSONObject json){
		OverlayImgData imgData = new OverlayImgData();
		try{
			imgData.iconImgRect = LayoutHelper.parseRect(JsonUtils.getString(json, "rect"));

			JSONObject imagesObj = JsonUtils.getObject(json, "images");
			imgData.normalIconImg = JsonUtils.getString(imagesObj, "normal");
			imgData.activeIconImg = JsonUtils.getString(imagesObj, "active");
		}catch(Exception e){
			// Exceptions are logged at verbose level and the partly filled object is returned; if
			// the rect step fails, neither image path is read.
			Logger.verbose("OverViewListIconsInfo", "OverViewListIconsInfo Exception :" + e.getMessage());
		}
		return imgData;
	}

}
