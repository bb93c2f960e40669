/*
 * Callbacks for a batch resource download: start, progress, finish, error and cancel.
 */
package jp.co.jalmevik.android.app.net;

public interface DownloadListener {
	void onError();

	void onStart(DownloadProgress downloadProgress);

	void onCanceled();

	void onProgress(DownloadProgress downloadProgress);

	void onFinish(DownloadProgress downloadProgress);
}
