/*
 * Posts form parameters to a URL off the main thread and hands the reply to a ResultCallback.
 * doInBackground reads the URL, body and optional purchase from its arguments and runs the post.
 * onPostExecute fills the shared PurchaseResponse and calls the listener's onSuccess or onError.
 * Since an AsyncTask runs only once, each request creates a new task.
 */
package jp.co.jalmevik.android.billing;

import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.jalmevik.android.app.net.HttpHelper;

/*
 * サーバーに通信し、結果受け取るタスク
 */
public class ServerRequestTask extends AsyncTask {

    // HTTPクライアント
    private HttpHelper httpClient;

    // リクエストURL
    private String url = "";

    // リクエストパラメータ
    private String params = "";

    // Type
    private String type = "";

    // コールバックリスナ
    private ResultCallback listener;

    // 戻り値
    private PurchaseResponse result = new PurchaseResponse();

    // 対象データ
    private ActionItem purchaseData;

    /*
     * コンストラクタ
     */
    public ServerRequestTask(ResultCallback listener) {
        this.listener = listener;
        this.httpClient = new HttpHelper();
    }

    /*
     * 通信処理
     */
    protected String fetch(Object... params) {

        String result = null;

        // With no arguments, nothing is posted and the null result goes to onError.
        if (params == null) {
            return null;
        }

        // Arguments are positional: URL, then parameter string, then an optional ActionItem.
        if (params.length > 0) {
            this.url = (String) params[0];
        }

        if (params.length > 1) {
            this.params = (String) params[1];
        }

        if (params.length > 2) {
            this.purchaseData = (ActionItem) params[2];
        }

        // HTTP取得
        result = this.httpClient.post(this.url, this.params);

        return result;
    }

    /*
     * 結果返却処理
     */
    protected void dispatchResult(String result) {

        // The response is fully filled before the callback runs, so the listener sees the body,
        // URL and purchase together. The type set here is always the empty string, since nothing
        // in this class changes it.
        this.result.setResponse(result);

        // 内部のtypeをセット
        this.result.setType(this.type);

        // リクエストURLセット
        this.result.setUrl(this.url + "?" + this.params);

        // 購入データをセット
        this.result.setPurchase(purchaseData);

        // A null body and an empty body both count as errors.
        if (TextUtils.isEmpty(result)) // 空(null)の場合、エラーでコールバック
        {

            this.listener.onError(this.result);

        } else // 空でない場合、成功でコールバック
        {
            this.listener.onSuccess(this.result);
        }
    }

    /*
     * バックグラウンドタスク（実行処理）
     */
    @Override
    protected Object doInBackground(Object... params) {
        // Runs on a background thread, so the HTTP post does not block the UI.
        return fetch(params);
    }

    /*
     * バックグランドタスク終了後のコールバック処理
     */
    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, so the listeners and postResult are called there.
        dispatchResult((String) result);
    }

}
