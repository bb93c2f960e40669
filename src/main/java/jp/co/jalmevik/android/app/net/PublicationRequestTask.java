/*
 * Runs one GET on a worker thread and reports an integer status through
 * PublicationClient.sendResult. An init request yields 1 on success, or 2 on a non-200 status, an
 * exception or a rejected body; on a 200 it also stores the client's cookies in
 * PublicationClient.cookieStore. A non-init request uses those stored cookies once and clears
 * them, deletes img.zip through FileCleaner, then reports the code from
 * analysePublicationResponse, or 4 on a non-200 status or an exception. The UI-thread hooks do
 * nothing.
 */
package jp.co.jalmevik.android.app.net;

import android.os.AsyncTask;

import jp.co.jalmevik.android.security.FileCleaner;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Publication文字列の受信
 */
class PublicationRequestTask extends AsyncTask<Void, Void, Void> {
    final PublicationClient publisher;
    final String url;
    final boolean isInit;

    PublicationRequestTask(PublicationClient publisher, String url, boolean isInit) {
        this.publisher = publisher;
        this.url = url;
        this.isInit = isInit;
    }

    @Override
    protected void onPreExecute() {
        // ダウンロード前処理、UIスレッドから実行される
    }

    protected Void sendRequest(Void... dummy) {
        // 実際の処理、非同期スレッドで実行される
        Logger.verbose(this, "get : url = " + url);
        try {
            HttpGet method = new HttpGet(url);
            DefaultHttpClient client = new DefaultHttpClient();
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, PublicationClient.userAgent);
            Logger.verbose(this, "get : USER_AGENT = " + PublicationClient.userAgent);
            // Cookies from the init call are used by one request only; a second non-init request
            // goes without them unless init runs again.
            if (!isInit && PublicationClient.cookieStore != null) {
                client.setCookieStore(PublicationClient.cookieStore);
                PublicationClient.cookieStore = null;
            }
            HttpResponse httpResponse = client.execute(method);
            int status = httpResponse.getStatusLine().getStatusCode();
            Logger.verbose(this, "get : status = " + status);
            if (status != HttpStatus.SC_OK) {
                if (isInit) {
                    publisher.sendResult(2);
                } else {
                    publisher.sendResult(4);
                }
            } else if (isInit) {
                // 初期鍵情報の取得
                PublicationClient.cookieStore = client.getCookieStore();
                String res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                if (publisher.initNetworkInfo(res)) {
                    publisher.sendResult(1);
                } else {
                    publisher.sendResult(2);
                }
            } else {
                // ユーザ識別情報の取得
                FileCleaner.clean("img.zip");
                String res = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                publisher.sendResult(publisher.analysePublicationResponse(res));
            }
        } catch (Exception e) {
            // An exception is reported like a non-200 status, so the handler offers a retry.
            Logger.verbose(this, "get doInBackground Exception : " + e.getMessage());
            publisher.sendResult(isInit ? 2 : 4);
        }
        return null;
    }

    protected void onResult(Void result) {
        // 処理後のUI処理、ここはUIスレッド
    }

    @Override
    protected Void doInBackground(Void... dummy) {
        // All the work is in sendRequest; this override only forwards to it on the background
        // thread.
        return sendRequest(dummy);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }
}
