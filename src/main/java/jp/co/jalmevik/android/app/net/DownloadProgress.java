/*
 * Holds how many files a download batch has and their summed size.
 */
package jp.co.jalmevik.android.app.net;

public class DownloadProgress {
	public int count;
	public long totalSize;

	DownloadProgress(int count, long totalSize) {
		this.count = count;
		this.totalSize = totalSize;
	}
}
