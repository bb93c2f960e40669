/*
 * Reads one overlay button from JSON: its rectangle, action, script, link, normal and disabled
 * images, enabled and hidden flags, and the callback method and parameter. Reading is sequential
 * inside one try block, so a failing step leaves every later field at its default, null or false,
 * and the object is still returned, never null.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONObject;

/**
 * オーバーレイボタンデータクラス
 *
 */
public class OverlayButtonData {
	/**
	 * ボタンのRect
	 */
	public Rect btnRect;
	/**
	 * ボタンの動作定義
	 */
	public String btnAction;
	/**
	 * ボタン押下時動作定義（厳密にはcallback-method）
	 */
	public String btnMethod;
	/**
	 * ボタン押下時引数文字列（厳密にはcallback-param）
	 */
	public String btnTextparam;
	/**
	 * ボタンのスクリプトファイル
	 */
	public String btnScript;
	/**
	 * ボタンのリンク先
	 */
	public String btnHref;
	/**
	 * ボタンの画像(normal)
	 */
	public String btnNormalImg;
	/**
	 * ボタンの画像(disabled)
	 */
	public String btnDisabledImg;
	/**
	 * ボタンの使用の可否
	 */
	public boolean btnEnabled;
	/**
	 * ボタンの表示の可否
	 */
	public boolean btnHidden;


	/**
	 * JSONOBJECTからパラメータの作成
	 * @param json JSON
	 * @return オーバーレイボタンデータクラス
	 */
	public static OverlayButtonData parse(JSONObject json){
		OverlayButtonData buttonData = new OverlayButtonData();
		try{
			buttonData.btnRect = LayoutHelper.parseRect(JsonUtils.getString(json,"rect"));
			buttonData.btnAction = JsonUtils.getString(json,"action");
			buttonData.btnScript = JsonUtils.getString(json,"script");
			buttonData.btnHref = JsonUtils.getString(json,"href");

			JSONObject imgObj = JsonUtils.getObject(json,"images");
			buttonData.btnNormalImg = JsonUtils.getString(imgObj,"normal");
			buttonData.btnDisabledImg = JsonUtils.getString(imgObj,"disabled");
			// enabled is read from inside the images object, while hidden on the next line comes
			// from the button object itself.
			buttonData.btnEnabled = JsonUtils.getBoolean(imgObj, "enabled");
			buttonData.btnHidden = JsonUtils.getBoolean(json, "hidden");

			JSONObject callbackObj = JsonUtils.getObject(json,"callback");
			buttonData.btnMethod = JsonUtils.getString(callbackObj,"method");
			buttonData.btnTextparam = JsonUtils.getString(callbackObj,"param");

		}catch(Exception e){
			// Logged at verbose level only; the caller gets the partly filled object with no error
			// signal.
			Logger.verbose("OverViewButtonInfo", "OverViewButtonInfo Exception :" + e.getMessage());
		}
		return buttonData;
	}

}
