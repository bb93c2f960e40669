/*
 * Describes one UI part of an overlay and fills it from either a URL query or a JSON object. The
 * URL form reads only flat values and splits the rectangle itself; the JSON form also hands nested
 * data to AnimationInfo, FrameImagesData and OverlayListContentsInfo. The type field decides which
 * of the other fields matter. Each parser runs in one try block, so a failing step is logged at
 * verbose level and the part is returned with only the earlier fields set.
 */
package jp.co.jalmevik.android.app.appInfo;

import android.graphics.Rect;
import android.net.Uri;

import java.util.ArrayList;

import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UrlParser;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.animation.LayoutHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UIパーツの定義クラス
 * 
 */
public class PartsInfo {
	/**
	 * UIパーツの種類（{image:画像、 frames:連番画像、 anim:アニメーション、 text:テキスト、 script:スクリプト、 listview:リストビュー、 html:ＨＴＭＬ}）
	 */
	public String type;
	/**
	 * ID
	 */
	public String id;
	/**
	 * 表示座標
	 */
	public Rect rect;
	/**
	 * 表示開始時刻(UNIXタイム)
	 */
	public Long visibleSince;
	/**
	 * 表示終了時刻(UNIXタイム)
	 */
	public Long visibleUntil;
	/**
	 * テキスト文字列(type=text)
	 */
	public String text;
	/**
	 * スケール(type=image)
	 */
	public float scale;
	/**
	 * 画像ファイルパス(type=anim)
	 */
	public String path;
	/**
	 * フォント指定{font:}を参照(type=text)
	 */
	public String fontAndroid;
	/**
	 * テキストの色(type=text)
	 */
	public String color;
	/**
	 * ドロップシャドウの有無(type=text)
	 */
	public String shadow;
	/**
	 * シャドウの色(type=text)
	 */
	public String shadowColor;
	/**
	 * 画像のフォーマット名（apng, gif, png, jpg）(type=text)
	 */
	public String format;
	/**
	 * アニメーション開始時刻(UNIXタイム)(type=anim)
	 */
	public Long starttime;
	/**
	 * アニメーション終了時刻(UNIXタイム)(type=anim)
	 */
	public Long endtime;
	/**
	 * パーツのアンカーポイント(type=(image|frames|anim|text))
	 */
	public String anchor;
	/**
	 * Align(type=(text|listview))
	 */
	public String textAlign;
	/**
	 * アニメーションデータ(type=anim)
	 */
	public ArrayList animations = new ArrayList();
	/**
	 * アニメーションの継続時間(type=(frames|anim))
	 */
	public Long duration;
	/**
	 * ＨＲＥＦ(type=(image|frames|anim|html|listview|text))
	 */
	public String href;
	/**
	 * スクリプトファイルパス(type=(image|frames|anim|script|listview))
	 */
	public String script;
	/**
	 * フレーム別パーツ定数配列(type=frames)
	 */
	public ArrayList frames;//[<framedata>...</framedata>]
	/**
	 * リストView用コンテンツのテンプレート指定(type=listview)
	 */
	public OverlayListContentsInfo listContentsTemplate;
	/**
	 * リストView用コンテンツ指定(type=listview)
	 */
	public ArrayList listContents;//[<overlaylistcontents>...</overlaylistcontents>]
	/**
	 * HTMLタグ文字列(type=(html))
	 */
	public String html;

	/**
	 * The frame and list content lists are created up front, as animations is at its field, so the
	 * JSON parser can append to them directly. The URL parser leaves them empty.
	 */
	public PartsInfo() {
		frames = new ArrayList();
		listContents = new ArrayList();
	}

	/**
	 * URLからUIパーツの定義クラスの作成
	 * @param uri URL
	 * @return UIパーツの定義クラス
	 */
	public static PartsInfo parse(Uri uri) {

		// The URL form reads only flat query values. animations stay empty; duration, frames, list contents
		// and html stay unset.
		PartsInfo partsInfo = new PartsInfo();
		try{
			partsInfo.type = UrlParser.getStringQueryParameter(uri, "type");
			partsInfo.id = UrlParser.getStringQueryParameter(uri, "id");

			String rectAndroid = UrlParser.getStringQueryParameter(uri, "rect-android");
			// rect-android wins over rect unless it is empty, the same fallback the JSON parser
			// uses; calling isEmpty on a null value throws and ends the parse.
			if(rectAndroid.isEmpty()){
				rectAndroid = UrlParser.getStringQueryParameter(uri, "rect");
			}
			// The rectangle is four comma-separated ints in Rect constructor order: left, top,
			// right, bottom, e.g. "10,20,110,60" gives a 100×40 Rect at (10,20). Fewer than four
			// values or a non-number throws, leaving rect and every later field unset; values past
			// the fourth are ignored.
			String[] rectAnd = rectAndroid.split(",");
			partsInfo.rect = new Rect(Integer.parseInt(rectAnd[0]),Integer.parseInt(rectAnd[1]),Integer.parseInt(rectAnd[2]),Integer.parseInt(rectAnd[3]));

			partsInfo.visibleSince = UrlParser.getLongQueryParameter(uri, "visible-since");
			partsInfo.visibleUntil = UrlParser.getLongQueryParameter(uri, "visible-until");
			partsInfo.text = UrlParser.getStringQueryParameter(uri, "text");
			partsInfo.scale = UrlParser.getFloatQueryParameter(uri, "scale");
			partsInfo.path = UrlParser.getStringQueryParameter(uri, "path");
			partsInfo.fontAndroid = UrlParser.getStringQueryParameter(uri, "font-android");
			partsInfo.color = UrlParser.getStringQueryParameter(uri, "color");
			partsInfo.shadow = UrlParser.getStringQueryParameter(uri, "shadow");
			partsInfo.shadowColor = UrlParser.getStringQueryParameter(uri, "shadow-color");
			partsInfo.format = UrlParser.getStringQueryParameter(uri, "format");
			partsInfo.starttime = UrlParser.getLongQueryParameter(uri, "starttime");
			partsInfo.endtime = UrlParser.getLongQueryParameter(uri, "endtime");
			partsInfo.anchor = UrlParser.getStringQueryParameter(uri, "anchor");
			partsInfo.textAlign = UrlParser.getStringQueryParameter(uri, "text-align");
			partsInfo.href = UrlParser.getStringQueryParameter(uri, "href");
			partsInfo.script = UrlParser.getStringQueryParameter(uri, "script");
		}catch(Exception e){
			// No flag is set on failure, so callers see a part whose later fields are null or
			// zero.
			Logger.verbose("PartsInfo", "PartsInfo Exception :" + e.getMessage());
		}

		return partsInfo;
	}

	/**
	 * JSONからUIパーツの定義クラスの作成
	 * @param json JSON
	 * @return UIパーツの定義クラス
	 */
	public static PartsInfo parse(JSONObject json) {

		PartsInfo partsInfo = new PartsInfo();
		try{
			// Fields are read in declaration order, which is also the order in which a failure
			// cuts them off.
			partsInfo.type = JsonUtils.getString(json, "type");
			partsInfo.id = JsonUtils.getString(json, "id");
			String rectAndroid = JsonUtils.getString(json, "rect-android");
			if(rectAndroid.isEmpty()){
				rectAndroid = JsonUtils.getString(json, "rect");
			}
			// Unlike the URL form, the rectangle string is parsed by LayoutHelper.parseRect.
			partsInfo.rect = LayoutHelper.parseRect(rectAndroid);
			partsInfo.visibleSince = JsonUtils.getLong(json, "visible-since");
			partsInfo.visibleUntil = JsonUtils.getLong(json, "visible-until");
			partsInfo.text = JsonUtils.getString(json, "text");
			partsInfo.scale = JsonUtils.getFloat(json, "scale");
			partsInfo.path = JsonUtils.getString(json, "path");
			partsInfo.fontAndroid = JsonUtils.getString(json, "font-android");
			partsInfo.color = JsonUtils.getString(json, "color");
			partsInfo.shadow = JsonUtils.getString(json, "shadow");
			partsInfo.shadowColor = JsonUtils.getString(json, "shadow-color");
			partsInfo.format = JsonUtils.getString(json, "format");
			partsInfo.starttime = JsonUtils.getLong(json, "starttime");
			partsInfo.endtime = JsonUtils.getLong(json, "endtime");
			partsInfo.anchor = JsonUtils.getString(json, "anchor");
			partsInfo.textAlign = JsonUtils.getString(json, "text-align");

			// The array goes to AnimationInfo.parse, and its animationData list replaces the empty
			// list created at the field.
			JSONArray animationsObj = JsonUtils.getArray(json, "animations");
			AnimationInfo animations = AnimationInfo.parse(animationsObj);
			partsInfo.animations = animations.animationData;

			// Read after the animations, so a throw inside AnimationInfo.parse leaves duration,
			// href, script, frames, list data and html unset.
			partsInfo.duration = JsonUtils.getLong(json, "duration");
			partsInfo.href = JsonUtils.getString(json, "href");
			partsInfo.script = JsonUtils.getString(json, "script");

			// Frames are appended in JSON order to the list made in the constructor, each parsed
			// by FrameImagesData.
			JSONArray frames = JsonUtils.getArray(json, "frames");
			for(int i=0, len=frames.length(); i<len; i++){
				partsInfo.frames.add(FrameImagesData.parse(JsonUtils.getObject(frames,i)));
			}
			// The template and each row are parsed separately by OverlayListContentsInfo; rows
			// take nothing from the template here.
			JSONObject content = JsonUtils.getObject(json, "contents-template");
			partsInfo.listContentsTemplate = OverlayListContentsInfo.parse(content);

			JSONArray listContents = JsonUtils.getArray(json, "contents");
			for(int i=0, len=listContents.length(); i<len; i++){
				partsInfo.listContents.add(OverlayListContentsInfo.parse(JsonUtils.getObject(listContents,i)));
			}

			// Read last, so any earlier failure leaves html unset.
			partsInfo.html = JsonUtils.getString(json, "html");
		}catch(Exception e){
			Logger.verbose("PartsInfo", "PartsInfo Exception :" + e.getMessage());
		}

		return partsInfo;
	}

}
