/*
 * Downloads each ResourceData from AppConfig.baseUrl plus its source into the cache file that
 * CacheFileManager gives for it, using one shared client on a worker thread. File and byte counts
 * grow as data is written, and a DownloadProgress snapshot is published after each buffer and
 * after each finished file. Failed items are skipped and any partial file is deleted. After the
 * loop, CSS files are rewritten and onFinish receives the totals. A lost network or a cancel ends
 * the loop early and skips the CSS rewrite.
 */
package jp.co.jalmevik.android.app.net;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.appInfo.ResourceData;
import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * リソースダウンロードの非同期タスク
 */
class ResourceDownloadTask extends AsyncTask<ResourceData, DownloadProgress, Void> {
    final HttpService service;
    final DownloadListener callback;
    /**
     * Counts only files copied completely; files skipped for a bad status or a directory failure
     * are not counted.
     */
    private int fileCount = 0;
    /**
     * A running total across all files, including bytes already copied for a file that then fails
     * and is deleted.
     */
    private long totalBytes = 0;
    /**
     * A single client serves every download in this task, so each response must be read to its end
     * or closed before the next request.
     */
    private DefaultHttpClient client = new DefaultHttpClient();

    ResourceDownloadTask(HttpService service, DownloadListener callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * ネットワークから対象ファイルのストリームを開く
     *
     * @param url
     * @return InputStream
     */
    private InputStream openStream(String url) throws IOException {
        Logger.verbose(HttpService.class, "download start url: " + url);
        HttpGet get = new HttpGet(url);
        get.setHeader("Connection", "Keep-Alive");
        HttpResponse response = client.execute(get);
        int statusCode = response.getStatusLine().getStatusCode();
        Logger.verbose(HttpService.class, "download end url: " + url + " status: " + statusCode);
        // A null return tells doInBackground to skip this item without creating a file.
        if (statusCode != HttpStatus.SC_OK) {
            Logger.error(service, "ダウンロード失敗！ url: " + url
                    + " status: " + statusCode);
            // The answer is read to its end so that the shared client can send the next request.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            return null;
        }
        // The caller owns this stream, and copyStream closes it once the copy ends.
        return response.getEntity().getContent();
    }

    /**
     * 進捗メッセージを追加
     */
    private void reportProgress() {
        publishProgress(new DownloadProgress(fileCount, totalBytes));
    }

    /**
     * ストリーム変換処理
     * @param fromStream
     * @param toStream
     * @throws IOException
     */
    private void copyStream(InputStream fromStream, OutputStream toStream) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(fromStream, 10 * 1024);
        BufferedOutputStream bout = new BufferedOutputStream(toStream, 10 * 1024);
        try {
            byte[] buffer = new byte[10 * 1024];
            int length;
            // For example, a 25 KiB file read in full 10240-byte chunks gives reads of 10240,
            // 10240 and 5120, then -1. That raises totalBytes three times and publishes three
            // progress updates.
            while ((length = bin.read(buffer)) != -1) {
                bout.write(buffer, 0, length);
                totalBytes += length;
                reportProgress();
            }
            bout.flush();
        } finally {
            // Closing the buffered wrappers also closes the file and the response stream, even
            // when a read or write throws.
            bout.close();
            bin.close();
        }
    }

    @Override
    protected Void doInBackground(ResourceData... datas) {
        // ダウンロード処理
        if (service.userAgent != null) {
            client.getParams().setParameter("http.useragent", service.userAgent);
        }
        for (ResourceData data : datas) {
            // ネットワークのチェック、ダウンロード中断
            if (!service.isNetworkAvailable() || isCancelled()) {
                // Returning here skips rewriteCssFiles. If the task was not cancelled,
                // onPostExecute still reports the counts reached so far through onFinish.
                return null;
            }
            // キャッシュファイルの受信処理
            File file = null;
            try {
                InputStream inputStream = openStream(AppConfig.baseUrl + data.source);
                if (inputStream == null) {
                    continue;
                }
                // キャッシュディレクトリの作成
                file = CacheFileManager.resolveResourceFile(data);
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        Logger.error(service, "ディレクトリ作成失敗！");
                        continue;
                    }
                }
                OutputStream outputStream = new FileOutputStream(file);
                copyStream(inputStream, outputStream);
                fileCount++;
                reportProgress();
            } catch (Exception e) {
                // 中途半端なデータは削除する
                if (file != null && file.exists() && file.isFile()) {
                    file.delete();
                }
                Logger.logException(service, "ダウンロード失敗！ file", e);
            }
        }
        // Runs once after all items, not per file, so it sees every file downloaded in this run.
        CacheFileManager.rewriteCssFiles();
        return null;
    }

    /**
     * ダウンロード進捗の受信
     *
     * @param progresses
     */
    protected void handleProgress(DownloadProgress... progresses) {
        // Only the first value is used; each publishProgress call here passes exactly one
        // snapshot.
        callback.onProgress(progresses[0]);
    }

    /**
     * 非同期タスクを完了させる
     *
     * @param result
     */
    protected void finish(Void result) {
        callback.onFinish(new DownloadProgress(fileCount, totalBytes));
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs only when the task was not cancelled, so onFinish and the cancel
        // callbacks never both fire.
        finish(result);
    }

    @Override
    protected void onCancelled() {
        // ダウンロード処理の結果によってコールバックを変える
        if (isCancelled()) {
            // AsyncTask calls this on the UI thread instead of onPostExecute after the task is
            // cancelled.
            callback.onCanceled();
        } else {
            callback.onError();
        }
    }

    @Override
    protected void onProgressUpdate(DownloadProgress... values) {
        handleProgress(values);
    }
}
