/*
 * Bound service that starts request tasks on behalf of the connector. fetchParsed passes url and
 * entity with a parser class to a CookieSyncRequest. fetch runs a FileUrlRewriteRequest with no
 * parser, so the raw response text comes back. downloadResources picks the resources whose cached
 * file is not fresh and hands them to a ResourceDownloadTask. Each request task receives the
 * service's cookieStore and userAgent fields.
 */
package jp.co.jalmevik.android.app.net;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.app.appInfo.ResourceData;
import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.client.CookieStore;

public class HttpService extends Service {
    String userAgent;
	CookieStore cookieStore;

	/**
	 * Returns false both when no network is active and when the lookup throws.
	 */
	final boolean isNetworkAvailable() {

		// ConnectivityManagerを取得
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
	}

	public void fetchParsed(String url, String entity, Class parserClass,
			ResponseCallback listener) {
		CookieSyncRequest task = new CookieSyncRequest(this, listener,
				parserClass, cookieStore, userAgent);
        task.execute(new String[]{url, entity});
	}

	public void fetch(String url, ResponseCallback listener) {
		FileUrlRewriteRequest task = new FileUrlRewriteRequest(this, listener,
				null, cookieStore, userAgent);
        task.execute(new String[]{url});
	}

	public void downloadResources(ArrayList files, DownloadListener listener) {
		int count = 0;
		long totalSize = 0;
		List<ResourceData> targets = new ArrayList<ResourceData>();
		for (Object o : files) {
			ResourceData resource = (ResourceData) o;
			File loadFile = CacheFileManager.resolveResourceFile(resource);
			boolean isCacheFresh = CacheFileManager.isFileFresh(loadFile,
					resource);
			// Each stale resource is registered with CacheFileManager and added to the batch. For
			// example, three resources of which two are stale, with sizes 100 and 250, give count
			// 2 and totalSize 350.
			if (!isCacheFresh) {
				CacheFileManager.registerCssFile(loadFile, resource);
				count += 1;
				totalSize += resource.size;
				targets.add(resource);
			}
		}

		Logger.verbose(this, "ダウンロード count: " + count + " size: "
				+ totalSize);

		// With nothing to fetch, the listener gets onFinish(null) and no onStart. This also
		// happens when every stale resource has size 0.
		if (count == 0 || totalSize == 0) {
			listener.onFinish(null);
			return;
		}
		DownloadProgress download = new DownloadProgress(count, totalSize);
		listener.onStart(download);
		final ResourceDownloadTask task = new ResourceDownloadTask(this,
				listener);

        task.execute(targets.toArray(new ResourceData[targets.size()]));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}
}
