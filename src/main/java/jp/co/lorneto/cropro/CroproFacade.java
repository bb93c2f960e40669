/*
 * Static entry points for the host app; each call forwards its arguments unchanged to the shared
 * CroproSender singleton, which does the real work.
 */
package jp.co.lorneto.cropro;

import android.content.Context;

public class CroproFacade {

    public static void trackPurchase(double price, String currency) {
        CroproSender.getInstance().postPurchase(price, currency);
    }

    /**
     * Only posts attendance; trackPurchase takes no context at all.
     */
    public static void initialize(Context context) {
        CroproSender.getInstance().postAttendance(context);
    }

    public static void fetchShareInfo(Context context, String itemId, String key, Boolean isShowSettingDialog, ResultListener listener) {
        CroproSender.getInstance().postShares(context, itemId, key, isShowSettingDialog, listener);
    }

    public static void postConfig(Context context) {
        CroproSender.getInstance().postConfig(context);
    }

}
