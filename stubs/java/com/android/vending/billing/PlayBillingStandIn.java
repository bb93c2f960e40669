/*
 * Stand-in for the Play billing service and its buy screen: a host, not rebuilt here. It answers
 * unpaid: no owned items, and a buy screen that closes without a purchase. Only a test's own call
 * (payNextPurchase, givePurchase) makes it pay. Purchases it makes are signed with its own RSA key
 * (SHA1withRSA), whose public half publicKey() gives, as Play signs with the app's key.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class PlayBillingStandIn implements IInAppBillingService {

    public static final PlayBillingStandIn INSTANCE = new PlayBillingStandIn();

    private final KeyPair keys;
    /** Owned purchases: token to {purchase JSON, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String pendingSku;
    private String pendingPayload;
    private boolean payNext;

    private PlayBillingStandIn() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static PublicKey publicKey() {
        return INSTANCE.keys.getPublic();
    }

    /** For a test only: the next buy screen ends paid. */
    public static synchronized void payNextPurchase() {
        INSTANCE.payNext = true;
    }

    /** For a test only: the user already owns this sku, bought with this developer payload. */
    public static synchronized void givePurchase(String sku, String developerPayload) {
        INSTANCE.record(sku, developerPayload);
    }

    /**
     * The buy screen closing: the result data handed to the activity with RESULT_OK. Unpaid, it
     * carries RESPONSE_CODE 6 (error) and no purchase.
     */
    public static synchronized Intent closeBuyScreen() {
        Intent data = new Intent();
        if (INSTANCE.pendingSku == null || !INSTANCE.payNext) {
            data.putExtra("RESPONSE_CODE", 6);
        } else {
            String[] purchase = INSTANCE.record(INSTANCE.pendingSku, INSTANCE.pendingPayload);
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
            data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        }
        INSTANCE.pendingSku = null;
        INSTANCE.payNext = false;
        return data;
    }

    private String[] record(String sku, String developerPayload) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + token.substring(0, 8));
            json.put("packageName", ActivityThread.currentApplication().getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(json.toString().getBytes("UTF-8"));
            String[] purchase = { json.toString(), Base64.encodeToString(signer.sign(), Base64.NO_WRAP) };
            owned.put(token, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean owns(String sku) throws Exception {
        for (String[] purchase : owned.values()) {
            if (new JSONObject(purchase[0]).getString("productId").equals(sku)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        try {
            if (owns(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        } catch (Exception e) {
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(),
                0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
