/*
 * Immutable install record that pairs a device fingerprint, the advertising ID and a time-zone ID
 * held as country. InstallInfoFactory creates it from a Context or restores it from the JSON that
 * toJson writes. buildQuery hands the fields to RequestParams.buildInstallQuery to form the
 * request string.
 */
package jp.co.lorneto.cropro.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintInfo {

    private final String fingerprint;

    /**
     * Google Play Services Advertising IDを表す。
     */
    private final String adid;

    /**
     * InstallInfoFactory fills this with the default TimeZone ID, for example "Asia/Tokyo".
     */
    private final String country;

    /*package*/ FingerprintInfo(String fingerprint, String adid, String country) {
        this.fingerprint = fingerprint;
        this.adid = adid;
        this.country = country;
    }

    /**
     * fingerprint を取得する。
     *
     * @return fingerprint 文字列
     */
    public String getFingerprint() {
        return this.fingerprint;
    }

    /**
     * パラメータを付与して最終的なクエリ文字列を作る。
     */
    public String buildQuery(String consumerKey) {
        return RequestParams.buildInstallQuery(consumerKey, adid, fingerprint, country);
    }

    /**
     * ADID を取得する。
     *
     * @return ADID
     */
    public String getAdid() {
        return adid;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Fingerprintの値が有効な場合は真を返す。
     *
     * @return 常に true。
     */
    public boolean isValid() {
        // No field is inspected, so the result is true even when a field is null.
        return true;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Android's JSONObject drops a key whose value is null, so a null field is missing
            // from the output and parseJson then rejects that string.
            obj.put("fingerprint", fingerprint);
            obj.put("adid", adid);
            obj.put("country", country);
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

        if (o instanceof FingerprintInfo) {
            FingerprintInfo otherObject = (FingerprintInfo)o;
            // Equal only when all three fields here are non-null and match the other's; two
            // instances built from the same three strings compare equal.
            if (fingerprint != null && fingerprint.equals(otherObject.fingerprint) &&
                    adid != null && adid.equals(otherObject.adid) &&
                    country != null && country.equals(otherObject.country)) {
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
        // Concatenates fingerprint, adid and country (null written as "null") and hashes the
        // result, so equal objects share a hash.
        StringBuffer buf = new StringBuffer();
        buf.append(fingerprint).append(adid).append(country);
        return buf.toString().hashCode();
    }
}
