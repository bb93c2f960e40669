/*
 * Stand-in for the ad-tracking SDK's AdManager (jp.appAdForce.android), an ad service that is not
 * rebuilt here. It keeps each conversion it is sent in SENT, where a run can read it.
 */
package jp.appAdForce.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {

    /** What the stand-ins were sent, one line each, oldest first. */
    public static final List<String> SENT = new CopyOnWriteArrayList<String>();

    public AdManager(Context context) {
    }

    public void sendConversion(String url, String buid) {
        SENT.add("conversion " + url + " " + buid);
    }
}
