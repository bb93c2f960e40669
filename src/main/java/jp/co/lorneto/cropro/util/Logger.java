package jp.co.lorneto.cropro.util;

import android.util.Log;

/**
 * Writes the cross-promotion part's messages to the Android log under one tag.
 */
public class Logger {

    private static final String TAG = "cropro";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
