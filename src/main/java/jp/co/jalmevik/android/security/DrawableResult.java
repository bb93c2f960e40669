package jp.co.jalmevik.android.security;

import android.graphics.drawable.Drawable;

/***************************************************************************************************
 * ドロアブルロード結果オブジェクト
 ***************************************************************************************************/

public class DrawableResult {
	/**
	 * Set by DrawableLoadTask before its callback fires; null when loading failed.
	 */
	Drawable drawable;

	/** URL. */
	String url;

	/**
	 * Gets the drawable.
	 * 
	 * @return drawable
	 */
	public Drawable getDrawable() {
		return drawable;
	}

	/**
	 * Sets the drawable.
	 * 
	 * @param newDrawable
	 *            the new drawable
	 */
	public void setDrawable(Drawable newDrawable) {
		drawable = newDrawable;
	}

	/**
	 * Sets the url.
	 * 
	 * @param newUrl
	 *            String
	 */
	public void setUrl(String newUrl) {
		// Holds the requested path, or "" when no path was given.
		url = newUrl;
	}

	/**
	 * Gets the url.
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}
}
