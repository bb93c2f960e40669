package jp.co.lorneto.cropro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request nonce, the X-Auth-Signature of a request body, and the online check.
 */
public class NonceGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh 32-character lowercase hex nonce.
     */
    public static String generate() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * HMAC-SHA256 of the query's UTF-8 bytes with the consumer secret, Base64 without line breaks.
     */
    public static String sign(byte[] secret, String query) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(query.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
