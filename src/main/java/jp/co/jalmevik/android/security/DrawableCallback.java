package jp.co.jalmevik.android.security;

/***************************************************************************************************
 * ドロアブルコールバック
 ***************************************************************************************************/

public interface DrawableCallback {

	/**
	 * Loaded.
	 * 
	 * @param result
	 *            DrawableResult
	 */
	public void onLoaded(DrawableResult result);

	/**
	 * Failed.
	 * 
	 * @param result
	 *            DrawableResult
	 */
	public void onFailed(DrawableResult result);
}
