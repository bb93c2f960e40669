/*
 * Creates TrackingInfo objects either fresh from the device's advertising ID settings or restored
 * from the JSON that TrackingInfo.toJson writes; both paths return null instead of throwing.
 */
package jp.co.lorneto.cropro.attribution;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingInfoFactory {

    public static TrackingInfo createFromContext(Context context) {
        try {
            // This is a blocking Play services lookup; any exception from it ends in the catch
            // below and yields null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String adid = adInfo.getId();
            boolean tracking = !adInfo.isLimitAdTrackingEnabled();
            // A new random UUID and the current time are taken on each call, so separate calls
            // give distinct uuid values.
            String uuid = UUID.randomUUID().toString();
            // Integer division drops the milliseconds, so 12345 ms becomes 12 s.
            long createdAt = System.currentTimeMillis() / 1000;
            return new TrackingInfo(adid, tracking, uuid, createdAt);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * jsonから復元する
     *
     * @param json
     * @return jsonが有効な場合は TrackingInfo インスタンス、そうでない場合は null を返す。
     */
    public static TrackingInfo parseJson(String json) {
        if (json == null) {
            return null;
        }

        TrackingInfo obj = null;
        JSONObject parser = null;
        try {
            parser = new JSONObject(json);
            // A missing key, or a tracking or created_at value that cannot be read as a boolean or
            // a long, throws JSONException and leaves obj null.
            String adid = parser.getString("adid");
            boolean tracking = parser.getBoolean("tracking");
            String uuid = parser.getString("uuid");
            long createdAt = parser.getLong("created_at");
            if (adid != null && uuid != null) {
                obj = new TrackingInfo(adid, tracking, uuid, createdAt);
            }
        } catch (JSONException e) {
            // 不正な json の場合は null を返す
        }
        return obj;
    }
}
