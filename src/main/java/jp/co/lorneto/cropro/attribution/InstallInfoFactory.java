/*
 * Produces FingerprintInfo objects either fresh from the device or back from stored JSON.
 * createFromContext gathers the advertising ID, the DeviceFingerprint value and the default
 * time-zone ID. parseJson reverses FingerprintInfo.toJson. Both methods return null instead of
 * throwing.
 */
package jp.co.lorneto.cropro.attribution;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.lorneto.cropro.util.DeviceFingerprint;

public class InstallInfoFactory {

    /**
     * Contextが持つ情報からfingerprintを生成する。
     *
     * @param context スレッドごとのさまざまなapplication globalをaccessするのに使う。
     * @return FingerprintInfoオブジェクト
     */
    public static FingerprintInfo createFromContext(Context context) {
        try {
            // This is a blocking Play services lookup; its exceptions, like any from
            // DeviceFingerprint, are caught below and turn into a null result.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String adid = adInfo.getId();
            String fingerprint = DeviceFingerprint.getFingerprint(context);
            String country = TimeZone.getDefault().getID();
            return new FingerprintInfo(fingerprint, adid, country);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * jsonから復元する
     *
     * @param json
     * @return jsonが有効な場合は FingerprintInfo インスタンス、そうでない場合は null を返す。
     */
    public static FingerprintInfo parseJson(String json) {
        if (json == null) {
            return null;
        }

        FingerprintInfo obj = null;
        JSONObject parser = null;
        try {
            parser = new JSONObject(json);
            // getString throws when a key is absent, so JSON lacking any of the three keys ends in
            // the catch and the method returns null.
            String fingerprint = parser.getString("fingerprint");
            String adid = parser.getString("adid");
            String country = parser.getString("country");
            if (fingerprint != null && country != null) {
                obj = new FingerprintInfo(fingerprint, adid, country);
            }
        } catch (JSONException e) {
            // 不正な json の場合は null を返す
        }
        return obj;
    }
}
