/*
 * Stand-in for the GCM client library's registrar (com.google.android.gcm), which no registry
 * serves. It plays the push service's part on this machine: register() issues a registration id
 * and delivers it to the app's GCMBaseIntentService subclass named in the manifest, as the push
 * service's REGISTRATION intent would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (android.os.Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** Throws IllegalStateException unless the manifest declares a GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        findService(context);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), findService(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, "reg-" + UUID.randomUUID());
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    Class<?> type = Class.forName(service.name);
                    if (GCMBaseIntentService.class.isAssignableFrom(type)) {
                        return service.name;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Application does not define a GCM service", e);
        }
        throw new IllegalStateException("Application does not define a GCM service");
    }
}
