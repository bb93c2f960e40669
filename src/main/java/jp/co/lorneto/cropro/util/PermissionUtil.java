package jp.co.lorneto.cropro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The permission that sharing needs (reading the phone state), granted at run time from
 * Android 6.0 (API 23) on.
 */
public class PermissionUtil {

    public static final String PERMISSION = android.Manifest.permission.READ_PHONE_STATE;

    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasPermission(Context context) {
        return context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}
