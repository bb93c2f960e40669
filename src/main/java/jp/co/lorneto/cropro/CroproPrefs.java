/*
 * Holds one process-wide SharedPreferences file, "cropro_prefs" in private mode, behind static
 * string get, put and remove helpers.
 */
package jp.co.lorneto.cropro;

import android.content.Context;
import android.content.SharedPreferences;

public class CroproPrefs {
    private static SharedPreferences prefs;

    /**
     * Only the first call opens the file; contexts passed to later calls are ignored, so calling
     * init repeatedly is harmless.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("cropro_prefs", Context.MODE_PRIVATE);
        }
    }

    /**
     * removeKey and putString require init first, unlike getString, which returns defValue.
     * commit() writes synchronously.
     */
    public static void removeKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Before init, reads fall back to defValue rather than failing.
     */
    public static String getString(String key, String defValue) {
        if (prefs != null) {
            return prefs.getString(key, defValue);
        } else {
            return defValue;
        }
    }
}
