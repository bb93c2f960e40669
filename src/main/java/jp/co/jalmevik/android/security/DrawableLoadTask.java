/*
 * Loads a Drawable off the UI thread through DrawableLoader, wraps it in a ClipDrawable that shows
 * fillRatio of it, and reports to the callback on the UI thread. doInBackground returns the raw
 * drawable, and onPostExecute clips it, records the path in the result and calls onLoaded or
 * onFailed.
 */
package jp.co.jalmevik.android.security;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;

/***************************************************************************************************
 * 非同期でドローアブルをロードする.
 ***************************************************************************************************/
public class DrawableLoadTask extends AsyncTask<Object, Void, Drawable>{
	/**
	 * Set from the first execute argument in the background step and read back in deliverResult as
	 * the result URL.
	 */
	private String path = "";

	/** フィルレシオ */
	private double fillRatio = 1.0;
	
	private int clipGravity = Gravity.LEFT;
	private int clipOrientation = ClipDrawable.HORIZONTAL;

	private DrawableResult result = new DrawableResult();

	private DrawableCallback callback;

	/**
	 * コンストラクタ.
	 * 
	 * @param cb
	 *            DrawableCallback
	 */
	public DrawableLoadTask(DrawableCallback cb) {
		callback = cb;
	}

	/**
	 * クリップをする.
	 * 
	 * <br />
	 * 
	 * @param originDrawable
	 *            元のDrawable
	 * @param ratio
	 *            フィルレシオ
	 * @return Drawable
	 */
	private Drawable clipDrawable(Drawable originDrawable, double ratio) {
		if (originDrawable == null) {
			return null;
		}

		// 範囲外の場合は100%として扱う
		if (ratio >= 1.0 || ratio < 0.0) {
			ratio = 1.0;
		}

		ClipDrawable d = new ClipDrawable(originDrawable, clipGravity,  clipOrientation);
		// ClipDrawable levels run from 0 to 10000, so a ratio of 0.25 gives level 2500 and shows
		// the left quarter with the default gravity and horizontal orientation. Ratios of 1.0, 1.5
		// or -0.1 all end up at 10000.
		d.setLevel((int)Math.floor(ratio * 10000));
		return d;
	}

	@Override
	protected Drawable doInBackground(Object... params) {
		return loadDrawable(params);
	}

	protected Drawable loadDrawable(Object[] params) {
		Drawable originDrawable = null;
		// 入力チェック
		if (params == null) {
			return null;
		} else if (params.length > 0) {
			path = (String) params[0];
		}
		
		try {
			originDrawable = DrawableLoader.loadDrawable(path, true);
		} catch (Exception e) {
			Logger.error(this, "getBitmapDrawable Exception : " + e.getMessage());
			originDrawable = null;
		}

		return originDrawable;
	}

	@Override
	protected void onPostExecute(Drawable b) {
		deliverResult(b);
	}

	protected void deliverResult(Drawable b) {
		final Drawable d = clipDrawable(b, fillRatio);
		
		result.setDrawable(d);
		result.setUrl(path);

		// Null covers a failed load and a null input alike, because clipDrawable passes null
		// through.
		if (d == null) {
			callback.onFailed(result);
		} else {
			callback.onLoaded(result);
		}
	}
}
