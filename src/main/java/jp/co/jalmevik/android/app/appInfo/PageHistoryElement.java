package jp.co.jalmevik.android.app.appInfo;

/**
 * 履歴情報クラス
 * 
 */
public class PageHistoryElement {
	/**
	 * URL
	 */
	public String url;

	/**
	 * クラスコンストラクタ
	 * @param url URL
	 */
	public PageHistoryElement(String url) {
		// Stores the URL as given; null is accepted.
		this.url = url;
	}
}
