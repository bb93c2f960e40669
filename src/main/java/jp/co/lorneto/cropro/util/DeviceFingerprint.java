package jp.co.lorneto.cropro.util;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * A fingerprint of the device for attribution: the SHA-256, in lowercase hex, of its
 * manufacturer, model, OS release and locale.
 */
public class DeviceFingerprint {

    public static String getFingerprint(Context context) throws Exception {
        String source = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
                + Locale.getDefault().toString();
        return NonceGenerator.toHex(MessageDigest.getInstance("SHA-256").digest(source.getBytes("UTF-8")));
    }
}
