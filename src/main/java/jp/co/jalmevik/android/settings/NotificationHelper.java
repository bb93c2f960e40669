/*
 * Posts a status-bar notification that opens activityClass when tapped, with an optional blinking
 * cyan LED and an optional vibration pattern. Every call uses one fixed notification id, so a new
 * notification replaces the one shown before.
 */
package jp.co.jalmevik.android.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import jp.co.jalmevik.android.app.R;

public class NotificationHelper {


    public static void showNotification(Context context, Class activityClass, String title, String content, String tips, int id, boolean led, boolean vibrator) {

        NotificationManager notiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());

        notification.icon = R.drawable.icon;

        notification.tickerText = tips;

        notification.when = System.currentTimeMillis();
        // The id argument only sets the number shown on the notification; the id it is posted
        // under is fixed below.
        notification.number = id;


        // The notification is removed from the bar once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        if (led) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Blinking 500 ms on and 500 ms off.
            notification.ledARGB = Color.CYAN;
            notification.ledOnMS = 500;
            notification.ledOffMS = 500;
        }


        if (vibrator) {
            // vibration pattern: alternating off/on durations in milliseconds
            notification.vibrate = new long[]{100, 200, 200, 200, 200, 200, 1000, 200, 200, 200, 1000, 200};

        }

        Intent intent = new Intent(context, activityClass);

        // Request code 0 and no flags, so repeated calls for the same activity get back the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        notification.setLatestEventInfo(context,title, content, pendingIntent);

        // Because the id is fixed, each call replaces the notification left by the previous one.
        notiMgr.notify(4097, notification);

    }
}
