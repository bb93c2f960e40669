/*
 * Stand-in for the ad-tracking SDK's AnalyticsManager (jp.appAdForce.android): it records the
 * sessions and events it is sent in AdManager.SENT.
 */
package jp.appAdForce.android;

import android.content.Context;

public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    public static void sendStartSession(Context context) {
        AdManager.SENT.add("session " + context.getPackageName());
    }

    public static void sendEvent(Context context, String action, String label, String itemName,
            String currency, Double price, int quantity) {
        AdManager.SENT.add("event " + action + " " + itemName + " " + price + " " + quantity);
    }
}
