/*
 * Builds the form-encoded query strings for tracking, purchase, install and click requests. Each
 * builder appends key=value pairs joined by "&" in a fixed order and URL-encodes keys and string
 * values as UTF-8. Each call also adds a cnonce from NonceGenerator. The Info classes call these
 * builders from their buildQuery methods, passing their own fields and the caller's consumer key.
 */
package jp.co.lorneto.cropro.attribution;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.lorneto.cropro.util.NonceGenerator;

public class RequestParams {

    public static String buildTrackingQuery(String consumerKey, String adid, Boolean tracking, String uuid, long createdAt) {
        StringBuilder sb = new StringBuilder();
        try {
            // With adid "x", tracking true, uuid "u", createdAt 12 and key "k", the result is
            // adid=x&tracking=1&uuid=u&created_at=12&platform=android&cnonce=<nonce>&consumer_key=k.
            sb.append(URLEncoder.encode("adid", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(adid, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("tracking", "UTF-8"));
            // Unboxing a null Boolean here throws NullPointerException instead of returning null;
            // TrackingInfo passes its primitive boolean, which is never null.
            sb.append("=").append(tracking ? 1 : 0);

            sb.append("&").append(URLEncoder.encode("uuid", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(uuid, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("created_at", "UTF-8"));
            // The long is appended without encoding, because digits and a minus sign need no
            // escaping.
            sb.append("=").append(createdAt);

            sb.append("&").append(URLEncoder.encode("platform", "UTF-8"));
            sb.append("=").append(URLEncoder.encode("android", "UTF-8"));

            sb.append("&").append(URLEncoder.encode("cnonce", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(NonceGenerator.generate(), "UTF-8"));

            sb.append("&").append(URLEncoder.encode("consumer_key", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(consumerKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return sb.toString();
    }

    public static String buildPurchaseQuery(String consumerKey, String fingerprint, Double purchase, String currency) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode("fingerprint", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(fingerprint, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("consumer_key", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(consumerKey, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("purchase", "UTF-8"));
            // String.valueOf prints the Double as Java does: 1500.0 becomes "1500.0", and a null
            // amount becomes "null".
            sb.append("=").append(URLEncoder.encode(String.valueOf(purchase), "UTF-8"));

            sb.append("&").append(URLEncoder.encode("currency", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(currency, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("cnonce", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(NonceGenerator.generate(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return sb.toString();
    }

    public static String buildInstallQuery(String consumerKey, String adid, String fingerprint, String country) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(URLEncoder.encode("fingerprint", "UTF-8"));
            // Spaces and reserved characters in values are escaped; a fingerprint "a b&c" is sent
            // as a+b%26c.
            sb.append("=").append(URLEncoder.encode(fingerprint, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("adid", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(adid, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("platform", "UTF-8"));
            sb.append("=").append(URLEncoder.encode("android", "UTF-8"));

            sb.append("&").append(URLEncoder.encode("country", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(country, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("sdk_version", "UTF-8"));
            // sdk_version is a fixed literal in this method and does not come from any build
            // setting.
            sb.append("=").append(URLEncoder.encode("1.1.1", "UTF-8"));

            sb.append("&").append(URLEncoder.encode("cnonce", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(NonceGenerator.generate(), "UTF-8"));

            sb.append("&").append(URLEncoder.encode("consumer_key", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(consumerKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return sb.toString();
    }

    public static String buildClickQuery(String consumerKey, String ad, String pid, String cpn) {
        StringBuilder sb = new StringBuilder();
        try {
            // Emits ad, pid, cpn, cnonce and consumer_key in that order.
            sb.append(URLEncoder.encode("ad", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(ad, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("pid", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(pid, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("cpn", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(cpn, "UTF-8"));

            sb.append("&").append(URLEncoder.encode("cnonce", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(NonceGenerator.generate(), "UTF-8"));

            sb.append("&").append(URLEncoder.encode("consumer_key", "UTF-8"));
            sb.append("=").append(URLEncoder.encode(consumerKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return sb.toString();
    }

}
