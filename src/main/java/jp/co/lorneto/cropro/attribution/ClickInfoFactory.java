/*
 * Builds a ClickInfo from the device advertising ID plus the given cpn and pid.
 */
package jp.co.lorneto.cropro.attribution;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class ClickInfoFactory {

    public static ClickInfo createFromContext(Context context, String cpn, String pid) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String ad = adInfo.getId();
            return new ClickInfo(ad, cpn, pid);
        }
        catch (Exception e) {
            // If the ID lookup throws for any reason, the result is null, so callers must check
            // for it.
            return null;
        }
    }

}
