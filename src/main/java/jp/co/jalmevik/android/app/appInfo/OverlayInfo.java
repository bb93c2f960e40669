/*
 * Parses a whole overlay definition from a JSON string: the optional smoke layer, then the
 * container with its animation, position, rectangle, background image, UI parts, buttons and
 * text-entry box. Nested blocks go to PartsInfo, to OverlayButtonData through
 * JsonUtils.parseObjects, and to OverlayEditInfo. One try block covers everything, so a malformed
 * string or a failing step returns the object with only the earlier fields set.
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
 * オーバーレイ情報定義クラス
 *
 */
public class OverlayInfo {
	/**(smoke)スモーク有無*/
	public boolean hasSmoke;
	/**(smoke)スモーク部分のレイアウト特別扱いの有無*/
	public boolean behindFooter;
	/**(smoke)スモーク背景色(ARGB)*/
	public String backgroundColor;
	/**(container)画面トップかボトムか*/
	public String position;
	/**(container)コンテナアニメーション定義*/
	public String animation;
	/**(container)表示座標*/
	public Rect rect;
	/**(container)コンテナの背景画像path*/
	public String backgroundImg;
	/**(container)コンテナの背景画像表示座標*/
	public Rect backgroundImgRect;
	/**(container)UIパーツデータ*/
	public ArrayList<PartsInfo> parts = new ArrayList<PartsInfo>();
	/**(container)ボタンデータリスト*/
	public ArrayList buttonlist = new ArrayList();
	/**(container)エディットテキスト*/
	public OverlayEditInfo editInfo;


	/**
	 * JSONOBJECTからパラメータの作成
	 * @param jsonString オーバーレイ設定ＪＳＯＮ
	 * @return オーバーレイ情報定義クラス
	 */
	public static OverlayInfo parse(String jsonString){

		OverlayInfo overlayInfo = new OverlayInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			// スモーク解析
			JSONObject smokeObj = JsonUtils.getObject(json,"smoke");
			// No smoke block means no smoke layer; backgroundColor then gets a fixed string rather
			// than staying null, and behindFooter is false.
			if (smokeObj == null) {
				overlayInfo.hasSmoke = false;
				overlayInfo.backgroundColor = "00000000";
				overlayInfo.behindFooter = false;
			} else {
				overlayInfo.hasSmoke = true;
				overlayInfo.backgroundColor = JsonUtils.getString(smokeObj,"background-color");
				overlayInfo.behindFooter = JsonUtils.getBoolean(smokeObj,"behindfooter");
			}

			// コンテナ解析
			JSONObject containerObj = JsonUtils.getObject(json,"container");
			overlayInfo.animation = JsonUtils.getString(containerObj,"animation");
			overlayInfo.position = JsonUtils.getString(containerObj,"position");
			overlayInfo.rect = LayoutHelper.parseRect(JsonUtils.getString(containerObj,"rect"));
			JSONObject imageObj = JsonUtils.getObject(containerObj,"image");
			overlayInfo.backgroundImg = JsonUtils.getString(imageObj,"path");
			overlayInfo.backgroundImgRect = LayoutHelper.parseRect(JsonUtils.getString(imageObj,"rect"));
			// UIパーツ解析
			JSONArray partsArray = JsonUtils.getArray(containerObj,"uiparts");
			int partsArrayLen = partsArray.length();
			for (int i = 0; i < partsArrayLen; i++) {
				// Each part is parsed on its own; parts added before a failure stay in the list.
				overlayInfo.parts.add(PartsInfo.parse(JsonUtils.getObject(partsArray, i)));
			}
			// ボタン解析
			JSONObject buttonsobj = JsonUtils.getObject(containerObj,"buttons");
			// Replaces the list created at the field with whatever parseObjects builds, each entry
			// an OverlayButtonData.
			overlayInfo.buttonlist = JsonUtils.parseObjects(buttonsobj,OverlayButtonData.class);

			JSONObject editTextObj = JsonUtils.getObject(containerObj, "edittext");
			// editInfo is null whenever getObject returns null for edittext, since
			// OverlayEditInfo.parse returns null for null input.
			overlayInfo.editInfo = OverlayEditInfo.parse(editTextObj);
		}catch(Exception e){
			Logger.verbose("PartsInfo", "PartsInfo Exception :" + e.getMessage());
		}
		return overlayInfo;
	}

}
