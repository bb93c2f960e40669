/*
 * Stand-in for Google Play services' ConnectionResult: the served library only asks the device's
 * Play services app, which no machine here has.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
