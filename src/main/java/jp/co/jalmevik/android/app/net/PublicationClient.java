/*
 * Builds a URL-encoded user agent and starts PublicationRequestTask, which calls back into this
 * class to parse JSON responses into integer status codes sent to a Handler. The init response
 * supplies a Base64 public key, written to the private file public.der, and a nonce stored in
 * UuidManager.secretKey. The later response carries a value decrypted by UuidManager.rsaCrypt into
 * JSON with u, t and ts; the uuid is saved only if ts is within an hour of now. The static
 * userAgent and cookieStore are shared with the task, and setHandler must be called before any
 * request reports back.
 */
package jp.co.jalmevik.android.app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.FileOutputStream;
import java.net.URLEncoder;

import javax.crypto.Cipher;

import jp.co.jalmevik.android.sangoku.R;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.TimeUtil;
import jp.co.jalmevik.android.security.UserIdStore;
import jp.co.jalmevik.android.security.UuidManager;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class PublicationClient {
    private Context context;
    private Handler handler;
    /**
     * Static, so each new instance overwrites it, and the task reads it without holding a client
     * reference.
     */
    static String userAgent;
    /**
     * Holds cookies from a successful init request until the next non-init request uses them once
     * and sets this back to null.
     */
    static CookieStore cookieStore;

    public PublicationClient(Context context) {
        this.context = context;
        // ユーザーエージェント取得
        String version = "0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo("jp.co.jalmevik.android.sangoku", PackageManager.GET_META_DATA);
            version = pinfo.versionName;
        } catch (Exception e) {
        }
        // The result has the form appName/versionName (Linux; U; Android release), with the app
        // name taken from resources.
        userAgent = context.getString(R.string.appName) + "/" + version + " (Linux; U; Android " + Build.VERSION.RELEASE + ")";
        try {
            // URL encoding turns spaces into "+" and escapes "/", ";", "(" and ")"; if encoding
            // fails, the unencoded string is kept.
            userAgent = URLEncoder.encode(userAgent, "UTF-8");
        } catch (Exception e) {
        }
    }

    /**
     * 実行状況を設定した結果を送る
     *
     * @param status
     */
    void sendResult(int status) {
        // The handler is null until setHandler is called, so it must be set before a task reports
        // a result.
        Message message = new Message();
        message.what = status;
        handler.sendMessage(message);
    }

    /**
     * 公開鍵の保存
     *
     * @param publicKey
     */
    private void savePublicKey(byte[] publicKey) {
        // MODE_PRIVATE without append replaces any earlier public.der. A write failure is only
        // logged, so initNetworkInfo still goes on to store the nonce and return true.
        try {
            FileOutputStream fileOutputStream = context.openFileOutput("public.der", Context.MODE_PRIVATE);
            fileOutputStream.write(publicKey);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            Logger.verbose(this, "createPublicKeyFile Exception : " + e.getMessage());
        }
    }

    /**
     * 初期鍵情報の受信処理
     *
     * @param res
     * @return　処理結果
     */
    boolean initNetworkInfo(String res) {
        try {
            JSONObject json = new JSONObject(res);
            // A false "succeeded", a missing key, or malformed JSON all end in false, and the
            // exception case is logged.
            if (json.getBoolean("succeeded")) {
                byte[] publicKey = Base64.decode(json.getString("public_key").getBytes(), Base64.DEFAULT);
                savePublicKey(publicKey);
                UuidManager.secretKey = json.getString("nonce");
                return true;
            }
        } catch (Exception e) {
            Logger.verbose(this, "initNetWorkInfo Exception : " + e.getMessage());
        }
        return false;
    }

    /**
     * ユーザ識別情報の受信処理
     *
     * @param res
     * @return 処理結果
     */
    int analysePublicationResponse(String res) {
        // Returns 3 when the uuid is saved and 5 when the timestamp is out of range. It returns 4
        // on a failed decrypt, empty fields, ts of 0, a false "succeeded", or any JSON or decoding
        // exception.
        try {
            JSONObject json = new JSONObject(res);
            if (json.getBoolean("succeeded")) {
                byte[] rawBytes = Base64.decode(json.getString("value").getBytes(), Base64.DEFAULT);
                byte[] decryptedBytes = UuidManager.rsaCrypt(Cipher.DECRYPT_MODE, rawBytes);
                if (decryptedBytes == null) {
                    return 4;
                }
                String decrypted = new String(decryptedBytes);
                // uuid、tracking_idの取得
                json = new JSONObject(decrypted);
                String uuid = json.getString("u");
                String trackingId = json.getString("t");
                Logger.verbose(this, "analysisPublicationResponse　uuid : " + uuid);
                Logger.verbose(this, "analysisPublicationResponse　trackingId : " + trackingId);
                // A missing or non-numeric ts throws, and the catch below turns that into 4.
                int ts = json.getInt("ts");
                if (uuid.isEmpty() || trackingId.isEmpty() || ts == 0) {
                    return 4;
                }
                if (isTimestampValid(ts)) {
                    // UUIDを保存する
                    UserIdStore.setUuid(context, uuid);
                    return 3;
                } else {
                    // タイムスタンプ不正
                    return 5;
                }
            }
        } catch (Exception e) {
        }
        return 4;
    }

    /**
     * タイムスタンプが有効かどうかの確認
     *
     * @param timestamp
     * @return 現在時刻との差が3600秒以内ならtrue
     */
    private boolean isTimestampValid(int timestamp) {
        // Timestamps from the past and the future both count; for example, ts 1000 against a
        // current time of 4700 differs by 3700, which is over 3600 and gives false.
        return Math.abs(timestamp - TimeUtil.currentSeconds()) <= 3600L;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * API実行開始
     *
     * @param url
     * @param isInit
     */
    public void startRequest(String url, boolean isInit) {
        // Each call starts a new task, and the outcome arrives later as a Message on the handler,
        // not as a return value.
        PublicationRequestTask task = new PublicationRequestTask(this, url, isInit);
        task.execute();
    }
}
