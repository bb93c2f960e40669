/*
 * Sends purchase-related requests to the game server and relays the parsed replies to the UI. Each
 * public request builds form parameters tagged with the device's social id and starts a new
 * ServerRequestTask with a matching ResultCallback. The callback parses the reply and calls
 * postResult, which wraps the response in a Handler message. The message codes are 1 and 2 for the
 * payload request, 3 and 4 for apply-effect, and 5 and 6 for the menu list. setHandler must be
 * called before any reply arrives.
 */
package jp.co.jalmevik.android.billing;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UserIdStore;

public class PurchaseService {

    /**
     * Receives every result, and postResult dereferences it without a check.
     */
    private Handler handler;

    private MainActivity activity;

    // 定義情報
    InAppBillingHelper helper;

    /**
     * Static, so it is shared by every PurchaseService instance; UtlPurchaseCallback adds payload
     * values to it.
     */
    static HashSet consumedTokens = new HashSet();

    private String socialId;

    // コンストラクタ
    public PurchaseService(MainActivity activity, InAppBillingHelper helper, BillingManager billingManager) {

        this.activity = activity;
        this.helper = helper;

        // Read once here and sent as social_id with every request below.
        socialId = UserIdStore.getUuid(this.activity);
    }
    
    
    /**
     * StringをCSV形式のArrayListに変換する
     * 
     * @param buffer
     *            変換対象のString
     * @return CSV形式のArrayList
     */
    ArrayList splitTokens(String buffer) {

        // StringTokenizer skips empty fields, so "a,,b\nc" yields three tokens: a, b and c.
        ArrayList tokens = new ArrayList();

        BufferedReader reader = new BufferedReader(new StringReader(buffer));
        try {

            String token;

            while ((token = reader.readLine()) != null) {

                StringTokenizer st = new StringTokenizer(token, ",");

                while (st.hasMoreTokens()) {
                    tokens.add(st.nextToken());
                }

            }

        } catch (Exception e) {
            // A read error leaves whatever tokens were collected before it, with no error reported
            // to the caller.
            Logger.error(this, " Exception : " + e.getMessage());
        }

        return tokens;
    }

    /**
     * Handlerにメッセージを送信する
     * 
     * @param message
     *            メッセージ
     * @param result
     *            引数
     */
    final void postResult(int message, PurchaseResponse result) {

        // The message is handled later on the handler's thread, and the PurchaseResponse travels
        // in obj.
        Message msg = new Message();
        msg.what = message;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }

    /*
     * サーバーにPayloadを要求する
     */
    public void requestPayloadUid() {

        Logger.verbose(this, "payload UID : " + socialId);

        ResultCallback callback = new UtlPurchaseCallback(this);

        String url = AppConfig.secureBaseUrl + "/purchase/andutl";
        // utl=1 selects the payload request, and utl=3 on the same URL selects apply-effect.
        String data = "social_id=" + socialId + "&utl=1";

        // タスク起動
        ServerRequestTask task = new ServerRequestTask(callback);
        task.execute(url, data);

    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 買い物効果をサーバーにリクエストする
     * 
     * @param data
     *            ActionItem
     */
    public void applyEffect(ActionItem data) {

        // アイテム購入セット
        if (data == null) {
            Logger.error(this, "Purchase data is null");
            return;
        } else {

            if (helper.debug) {

                Logger.info(this, "originalJsondata: " + data.getOriginalJson());
            }

        }

        // 署名をエンコード
        String signature = null;
        String payload = null;
        String signedData = null;
        try {
            // Signature, payload and purchase JSON are URL-encoded so that characters such as +, /
            // and = survive the form-encoded body.
            signature = URLEncoder.encode(data.getSignature(), "UTF-8");
            payload = URLEncoder.encode(data.getDeveloperPayload(), "UTF-8");
            signedData = URLEncoder.encode(data.getOriginalJson(), "UTF-8");

        } catch (Exception e) {
            Logger.verbose(this, "applyEffectToServer encode error : " + e);
            // On an encoding failure no request is sent and no message is posted.
            return;
        }

        if (helper.debug) {

            Logger.error(this, "signature : " + data.getSignature());
            Logger.error(this, "social_id : " + socialId);
            Logger.error(this, "encode_signature : " + signature);
            Logger.error(this, "payload : " + data.getDeveloperPayload());
        }

        ResultCallback callback = new ApplyEffectCallback(this);

        // パラメータ
        String url = AppConfig.secureBaseUrl + "/purchase/andutl";
        String params = "social_id=" + socialId + "&utl=3&signed_data=" + signedData + "&signature=" + signature + "&payload=" + payload;

        // タスク起動
        ServerRequestTask task = new ServerRequestTask(callback);
        // The purchase is passed as the third argument so the task attaches it to the response for
        // the callback.
        task.execute(url, params, data);

    }

    /**
     * ゲーム側管理商品リストをサーバーをリクエストする
     */
    public void requestMenuList() {

        // Uses the plain base URL, whereas the payload and apply-effect requests use the secure
        // base URL.
        String url = AppConfig.baseUrl + "/purchase/menu_list";
        String params = "market=2&social_id=" + socialId;

        ResultCallback callback = new ProductListCallback(this);

        ServerRequestTask task = new ServerRequestTask(callback);
        task.execute(url, params);

    }

}
