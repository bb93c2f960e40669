/*
 * Wraps the device fingerprint with a caller-given amount and currency into a PurchaseInfo,
 * returning null if reading the fingerprint throws.
 */
package jp.co.lorneto.cropro.attribution;

import android.content.Context;

import jp.co.lorneto.cropro.util.DeviceFingerprint;

public class PurchaseInfoFactory {

    public static PurchaseInfo createFromContext(Context context, Double purchase, String currency) {
        try {
            String fingerprint = DeviceFingerprint.getFingerprint(context);
            return new PurchaseInfo(fingerprint, purchase, currency);
        }
        catch (Exception e) {
            return null;
        }
    }
}
