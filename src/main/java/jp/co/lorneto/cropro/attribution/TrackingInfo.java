/*
 * Immutable snapshot of the advertising ID, whether ad tracking is allowed, a random UUID and a
 * creation time. TrackingInfoFactory builds it from the device or from the JSON that toJson
 * writes. buildQuery passes the fields to RequestParams.buildTrackingQuery, which sends tracking
 * as 1 or 0.
 */
package jp.co.lorneto.cropro.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingInfo {

    private final String adid;

    /**
     * TrackingInfoFactory sets this to true when the user has not turned on limit-ad-tracking.
     */
    private final boolean tracking;
    private final String uuid;
    /** 秒で保持する */
    private final long createdAt;

    TrackingInfo(String adid, boolean tracking, String uuid, long createdAt) {
        this.adid = adid;
        this.tracking = tracking;
        this.uuid = uuid;
        this.createdAt = createdAt;
    }

    /**
     * GPS の Advertising Id を取得する。
     * @return Advertising Id
     */
    public String getAdid() {
        return adid;
    }

    public String buildQuery(String consumerKey) {
        return RequestParams.buildTrackingQuery(consumerKey, adid, tracking, uuid, createdAt);
    }

    /**
     * 追跡可能な場合は、true を返す。
     *
     * @return 追跡可能な場合は true。
     */
    public boolean getTracking() {
        return tracking;
    }

    /**
     * TrackingInfo の値が有効な場合は真を返す。
     *
     * @return 常に true。
     */
    public boolean isValid() {
        // No field is inspected, so the result is true even when adid or uuid is null.
        return true;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("adid", adid);
            obj.put("tracking", tracking);
            obj.put("uuid", uuid);
            // Written under "created_at", the same key TrackingInfoFactory.parseJson reads back,
            // so the two must stay in step.
            obj.put("created_at", createdAt);
            return obj.toString();
        }
        catch (JSONException e) {
            // ここには来ないはず
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof TrackingInfo) {
            TrackingInfo otherObject = (TrackingInfo)o;
            // Equal only if adid and uuid are non-null here and match, and tracking and createdAt
            // are identical.
            if (adid != null && adid.equals(otherObject.adid)
                    && uuid != null && uuid.equals(otherObject.uuid)
                    && tracking == otherObject.tracking
                    && createdAt == otherObject.createdAt) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        StringBuffer buf = new StringBuffer();
        // Only the concatenation matters, not the field order; true, "x", "u", 12 hashes the
        // string "truexu12".
        buf.append(tracking).append(adid).append(uuid).append(createdAt);
        return buf.toString().hashCode();
    }
}
