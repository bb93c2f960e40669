/*
 * Checks each connectivity broadcast with NonceGenerator.isOnline and calls the listener only when
 * an active network is connected.
 */
package jp.co.lorneto.cropro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import jp.co.lorneto.cropro.util.NonceGenerator;

/**
 * Tells its listener when the network is back, so queued sends can go out.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every registration uses the same connectivity-change filter.
     */
    static final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    private final FinishListener listener;

    ConnectivityReceiver(FinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for a lost network are ignored, and each reconnect calls onFinished again.
        if (NonceGenerator.isOnline(context)) {
            listener.onFinished();
        }
    }
}
