/*
 * Immutable click record of the device advertising ID plus the caller's cpn and pid, rendered
 * either as JSON or as a request string through RequestParams.buildClickQuery; instances come from
 * ClickInfoFactory, since the constructor is package-private.
 */
package jp.co.lorneto.cropro.attribution;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickInfo {

    private final String ad;

    private final String cpn;

    private final String pid;

    ClickInfo(String ad, String cpn, String pid) {
        this.ad = ad;
        this.cpn = cpn;
        this.pid = pid;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("ad", ad);
            obj.put("cpn", cpn);
            obj.put("pid", pid);
            return obj.toString();
        }
        catch (JSONException e) {
            // ここには来ないはず
        }
        return null;
    }

    public String buildQuery(String consumerKey) {
        return RequestParams.buildClickQuery(consumerKey, ad, cpn, pid);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof ClickInfo) {
            ClickInfo otherObject = (ClickInfo)o;
            // True only when all three fields here are non-null and equal to the other object's
            // fields.
            if (ad != null && ad.equals(otherObject.ad) &&
                    cpn != null && cpn.equals(otherObject.cpn) &&
                    pid != null && pid.equals(otherObject.pid)) {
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
        // Hashes the three fields joined together, with a null field written as "null":
        // "a","b","c" gives "abc".hashCode(), so equal objects share a hash.
        StringBuffer buf = new StringBuffer();
        buf.append(ad).append(cpn).append(pid);
        return buf.toString().hashCode();
    }

}
