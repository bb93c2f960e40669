/*
 * Stand-in for the Play billing service's interface (in-app billing API 3), which only the
 * device's Play Store app serves. Stub.asInterface hands back PlayBillingStandIn, which answers
 * in this process as that service would.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            return PlayBillingStandIn.INSTANCE;
        }
    }
}
