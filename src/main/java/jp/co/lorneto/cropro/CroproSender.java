/*
 * Sends install fingerprints, attendance events, purchases and share clicks to a remote API as
 * signed form-encoded POSTs, and keeps queues of unsent configs and events in CroproPrefs. Each
 * public post method stores the application context, puts a fresh ApiConfig for its endpoint into
 * the shared request field, and hands a task to one background HandlerThread, so network calls
 * leave the caller's thread and run one at a time in posting order. The pending queues are JSON
 * arrays under "unsent_config" and "unsent_events", read and rewritten only by synchronized push,
 * peek and pop methods. A one-shot daemon Timer with a doubling delay, plus a connectivity
 * receiver, lead back to postAttendance while events are pending.
 */
package jp.co.lorneto.cropro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import jp.co.lorneto.cropro.activity.DialogActivity;
import jp.co.lorneto.cropro.attribution.ClickInfo;
import jp.co.lorneto.cropro.attribution.FingerprintInfo;
import jp.co.lorneto.cropro.attribution.InstallInfoFactory;
import jp.co.lorneto.cropro.attribution.PurchaseInfo;
import jp.co.lorneto.cropro.attribution.TrackingInfo;
import jp.co.lorneto.cropro.attribution.TrackingInfoFactory;
import jp.co.lorneto.cropro.util.Logger;
import jp.co.lorneto.cropro.util.NonceGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FinishListener through onFinished, which resends attendance and then unregisters the
 * connectivity receiver.
 */
public class CroproSender implements FinishListener {

    /**
     * Built with this instance as its listener; registerConnectivity adds it only when
     * onTimerFired finds an event pending while offline, and onFinished removes it.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);
    /**
     * Milliseconds before the next retry timer fires; starts at 10,000 and doubles each time
     * setRetransmitTimer schedules, giving 10 s, 20 s, 40 s and so on, and nothing in this class
     * resets it.
     */
    private long retransmitDelay = 10 * 1000L;
    /**
     * setRetransmitTimer creates and schedules a timer only while this is null, so a second call
     * before the field is cleared does nothing.
     */
    Timer retransmitTimer = null;
    /**
     * Started in the constructor; every task from the post methods and retransmitUnsent runs on
     * its looper, one after another.
     */
    private HandlerThread workerThread = new HandlerThread("jp.cropro.handler");
    private Handler workerHandler;
    /**
     * Overwritten by each public post method with the endpoint path; the post*Info methods read it
     * when their task runs, so they use whatever config was set last.
     */
    private ApiConfig request;
    /**
     * Set by postShares and unboxed in postSharesInfo only when the server answers with succeed
     * "false".
     */
    Boolean showSettingsDialog;

    /**
     * start must come before getLooper, which returns null for a thread that is not alive and
     * otherwise waits until the looper exists.
     */
    private CroproSender() {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * The static fields declared after INSTANCE have no initializers, so building the instance
     * here leaves them null until a post method sets them.
     */
    private static final CroproSender INSTANCE = new CroproSender();
    /**
     * Application context from the first post call that supplies a Context; stays null before
     * that, and postPurchase does nothing while it is null.
     */
    static Context appContext;
    /**
     * shareTitle, shareMessage and shareListener hold the last values passed to postShares.
     */
    static String shareTitle;
    static String shareMessage;
    static ResultListener shareListener;

    public static CroproSender getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the fingerprint to the config endpoint and returns true for HTTP 200 or any 4xx code,
     * false for other codes such as 3xx or 5xx and for any exception thrown before a branch sets
     * the result. A 200 whose body lacks "succeed", "error_code" or "message" makes getString
     * throw, but the result was already set to true, so the method still returns true.
     */
    boolean postConfigInfo(FingerprintInfo install) {
        Logger.info(request.buildUrl("/config/receive"));
        FingerprintInfo saveInfo = install;
        Logger.debug(saveInfo.toJson());
        HttpURLConnection connection = null;
        boolean ret = false;

        try {
            URL url = new URL(request.buildUrl("/config/receive"));
            // The signature is computed over this same query string that becomes the body, so
            // header and body come from one buildQuery call; the later call only feeds the log.
            String query = saveInfo.buildQuery(request.getAppId());
            byte[] postData = query.getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("X-Auth-Signature",
                    NonceGenerator.sign(request.getSecret().getBytes(), query));
            // Must be set before getOutputStream; the length is the UTF-8 byte count, not the
            // character count, so a character that takes three bytes adds three.
            connection.setFixedLengthStreamingMode(postData.length);
            BufferedOutputStream requestStream = new BufferedOutputStream(connection.getOutputStream());
            requestStream.write(postData, 0, postData.length);
            requestStream.flush();
            // Closing the request stream ends the body; the first getResponseCode call below then
            // reads the reply, and later calls return the cached code.
            requestStream.close();
            Logger.info("postConfigInfo request body: " + saveInfo.buildQuery(request.getAppId()));
            Logger.info("postConfigInfo url: " + connection.getURL().toString() + " rescode: " + connection.getResponseCode());
            Logger.info("postConfigInfo signature: " + connection.getRequestProperty("X-Auth-Signature"));

            // The body is parsed only on 200; every outcome inside this branch, including an error
            // reported by the server, keeps the result true.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ret = true;
                String json = new String(readResponse(connection));
                JSONObject mainObject = new JSONObject(json);
                String status = mainObject.getString("succeed");
                String code = mainObject.getString("error_code");
                String message = mainObject.getString("message");
                if (status != null && status.equals("true")) {
                    Logger.info("postConfigInfo Succeed");
                    ret = true;
                } else if (status != null && status.equals("false")) {
                    Logger.error("postConfigInfo ErrorCode:" + code + ", errorMessage: " + message);
                    ret = true;
                } else {
                    Logger.warn("status is null or invalid");
                    ret = true;
                }
            } else if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST && connection.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Logger.error("invalid response code: " + connection.getResponseCode()
                        + " message: " + connection.getResponseMessage());
                ret = true;
            }
        } catch (IOException e) {
            Logger.info("postConfigInfo: IOException");
        } catch (Exception e) {
            Logger.info("postConfigInfo: Exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ret;
    }

    /**
     * Same signed POST as postConfigInfo but to the attendance endpoint, and the reply body is
     * never read; returns true for 200 or a 4xx code and false for other codes or any exception.
     */
    boolean postEvent(TrackingInfo event) {
        Logger.info(request.buildUrl("/attendance/receive"));
        TrackingInfo saveEvent = event;
        Logger.debug(saveEvent.toJson());
        HttpURLConnection connection = null;
        boolean ret = false;

        try {
            URL url = new URL(request.buildUrl("/attendance/receive"));
            String query = saveEvent.buildQuery(request.getAppId());
            byte[] postData = query.getBytes("UTF-8");

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("X-Auth-Signature",
                    NonceGenerator.sign(request.getSecret().getBytes(), query));
            connection.setFixedLengthStreamingMode(postData.length);
            BufferedOutputStream requestStream = new BufferedOutputStream(connection.getOutputStream());
            requestStream.write(postData, 0, postData.length);
            requestStream.flush();
            requestStream.close();

            Logger.info("postEvent request body: " + saveEvent.buildQuery(request.getAppId()));
            Logger.info("postEvent url: " + connection.getURL().toString() + " rescode: " + connection.getResponseCode());
            Logger.info("postEvent signature: " + connection.getRequestProperty("X-Auth-Signature"));

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ret = true;
            } else if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST && connection.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Logger.error("invalid response code: " + connection.getResponseCode()
                        + " message: " + connection.getResponseMessage());
                ret = true;
            }
        } catch (IOException e) {
            Logger.info("postEvent: IOException");
            // The finally block still disconnects before this false is returned.
            return false;
        } catch (Exception e) {
            Logger.info("postEvent: Exception");
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ret;
    }

    /**
     * Uses getBaseUrl as the whole target URL instead of buildUrl with a path; postPurchase passed
     * "/purchase/receive" to ApiConfig.create. The result rules match postConfigInfo.
     */
    boolean postPurchaseInfo(PurchaseInfo purchase) {
        Logger.info(request.getBaseUrl());
        PurchaseInfo savePurchase = purchase;
        Logger.debug(savePurchase.toJson());
        HttpURLConnection connection = null;
        boolean ret = false;

        try {
            URL connectUrl = new URL(request.getBaseUrl());
            String query = savePurchase.buildQuery(request.getAppId());
            byte[] postData = query.getBytes("UTF-8");

            connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("X-Auth-Signature",
                    NonceGenerator.sign(request.getSecret().getBytes(), query));
            connection.setFixedLengthStreamingMode(postData.length);
            BufferedOutputStream requestStream = new BufferedOutputStream(connection.getOutputStream());
            requestStream.write(postData, 0, postData.length);
            requestStream.flush();
            requestStream.close();

            Logger.info("postPurchaseInfo request body: " + savePurchase.buildQuery(request.getAppId()));
            Logger.info("postPurchaseInfo url: " + connection.getURL().toString() + " rescode: " + connection.getResponseCode());
            Logger.info("postPurchaseInfo signature: " + connection.getRequestProperty("X-Auth-Signature"));

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ret = true;
                String json = new String(readResponse(connection));
                JSONObject mainObject = new JSONObject(json);
                String status = mainObject.getString("succeed");
                String code = mainObject.getString("error_code");
                String message = mainObject.getString("message");
                if (status != null && status.equals("true")) {
                    Logger.info("postPurchaseInfo Succeed");
                    ret = true;
                } else if (status != null && status.equals("false")) {
                    Logger.error("postPurchaseInfo ErrorCode:" + code + ", errorMessage: " + message);
                    ret = true;
                } else {
                    Logger.warn("status is null or invalid");
                    ret = true;
                }
            } else if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST && connection.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Logger.error("invalid response code: " + connection.getResponseCode()
                        + " message: " + connection.getResponseMessage());
                ret = true;
            }
        } catch (IOException e) {
            Logger.info("postPurchaseInfo: IOException");
        } catch (Exception e) {
            Logger.info("postPurchaseInfo: Exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return ret;
    }

    /**
     * Posts the share click and, on a 200 reply, reports error_code and message to the listener on
     * the worker thread; may start DialogActivity when the server reports failure. Returns true
     * for 200 or 4xx and false otherwise. If error_code is not a number, Integer.parseInt throws,
     * the generic catch logs it, the listener is not called and the result stays true.
     */
    boolean postSharesInfo(ClickInfo click, ResultListener listener) {
        Logger.info(request.getBaseUrl());
        ClickInfo saveClicks = click;
        Logger.debug(saveClicks.toJson());
        HttpURLConnection connection = null;
        boolean validFlg = false;

        try {
            URL connectUrl = new URL(request.getBaseUrl());
            String query = saveClicks.buildQuery(request.getAppId());
            byte[] postData = query.getBytes("UTF-8");

            connection = (HttpURLConnection) connectUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("X-Auth-Signature",
                    NonceGenerator.sign(request.getSecret().getBytes(), query));
            connection.setFixedLengthStreamingMode(postData.length);
            BufferedOutputStream requestStream = new BufferedOutputStream(connection.getOutputStream());
            requestStream.write(postData, 0, postData.length);
            requestStream.flush();
            requestStream.close();

            Logger.info("postSharesInfo request body: " + saveClicks.buildQuery(request.getAppId()));
            Logger.info("postSharesInfo url: " + connection.getURL().toString() + " rescode: " + connection.getResponseCode());
            Logger.info("postSharesInfo signature: " + connection.getRequestProperty("X-Auth-Signature"));

            // Read once here; later calls to getResponseCode in this method return the same cached
            // value.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                validFlg = true;
                String json = new String(readResponse(connection));
                JSONObject mainObject = new JSONObject(json);
                String status = mainObject.getString("succeed");
                String code = mainObject.getString("error_code");
                String message = mainObject.getString("message");
                if (status != null && status.equals("true")) {
                    Logger.info("postSharesInfo Succeed");
                    if (listener != null) {
                        listener.onResult(Integer.parseInt(code), message);
                    }

                    validFlg = true;
                } else if (status != null && status.equals("false")) {
                    Logger.error("postSharesInfo ErrorCode:" + code + ", errorMessage: " + message);
                    if (listener != null) {
                        listener.onResult(Integer.parseInt(code), message);
                    }

                    // Unboxes the Boolean; if postShares was given null this throws
                    // NullPointerException, which the generic catch logs, and the method returns
                    // true because the result was set earlier in this branch.
                    if (showSettingsDialog) {
                        PackageManager packageManager = appContext.getPackageManager();
                        Intent intent = new Intent();
                        intent.setClassName("com.google.android.gms",
                                "com.google.android.gms.app.settings.GoogleSettingsActivity");
                        // the query result is not used
                        packageManager.queryIntentActivities(intent, 0).size();

                        // The extra's key is DialogActivity's simple class name;
                        // FLAG_ACTIVITY_NEW_TASK is required because the application context is
                        // not an Activity.
                        Intent settingsIntent = new Intent(appContext, DialogActivity.class);
                        settingsIntent.putExtra(DialogActivity.class.getSimpleName(), DialogActivity.OFFER_SETTINGS);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(settingsIntent);

                        validFlg = true;
                    } else {
                        validFlg = true;
                    }
                } else {
                    Logger.warn("status is null or invalid");
                    validFlg = true;
                }
            } else if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST && connection.getResponseCode() < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Logger.error("invalid response code: " + connection.getResponseCode()
                        + " message: " + connection.getResponseMessage());
                validFlg = true;
            }
        } catch (IOException e) {
            Logger.info("postSharesInfo: IOException");
        } catch (Exception e) {
            Logger.info("postSharesInfo: Exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return validFlg;
    }

    /**
     * Null until postAttendance, postShares or postConfig has been called.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps only the latest config: each call replaces the JSON under "previous_config", which
     * newConfigInfo reads back.
     */
    void saveConfigInfo(FingerprintInfo config) {
        FingerprintInfo saveConfigInfo = config;
        CroproPrefs.putString("previous_config", saveConfigInfo.toJson());
    }

    /**
     * Replaces the JSON under "previous_event"; newEvent reads it back.
     */
    void saveEvent(TrackingInfo event) {
        TrackingInfo saveEvent = event;
        CroproPrefs.putString("previous_event", saveEvent.toJson());
    }

    /**
     * Joins the reply lines without separators, so "{\n\"a\":1}" becomes "{\"a\":1}", which is
     * still valid JSON; callers turn the builder into a String before parsing.
     */
    private StringBuilder readResponse(HttpURLConnection connection) throws IOException {
        InputStream is = connection.getInputStream();
        StringBuilder response = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(is), 1000);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            response.append(line);
        }
        is.close();
        in.close();
        return response;
    }

    /**
     * Appends the config to the end of the "unsent_config" array, so peek and pop at index 0 give
     * first-in, first-out order. Stored text that fails to parse is replaced by a new array
     * holding only this entry, which drops the earlier entries.
     */
    synchronized void pushUnsentConfig(FingerprintInfo install) {
        FingerprintInfo saveInstall = install;
        if (saveInstall == null) {
            Logger.info("can't push null configInfo");
        } else {
            JSONArray unsentConfig = null;
            String unsentJsonArrayStr = CroproPrefs.getString("unsent_config", null);

            if (unsentJsonArrayStr != null) {
                try {
                    unsentConfig = new JSONArray(unsentJsonArrayStr);
                } catch (JSONException e) {
                    Logger.error("can't parse json:" + unsentJsonArrayStr);
                    unsentConfig = new JSONArray();
                }
            } else {
                unsentConfig = new JSONArray();
            }
            // Each entry is the string from toJson, so the array holds JSON text rather than
            // nested objects.
            unsentConfig.put(saveInstall.toJson());
            CroproPrefs.putString("unsent_config", unsentConfig.toString());
        }
    }

    /**
     * Same append as pushUnsentConfig, for the "unsent_events" array.
     */
    synchronized void pushUnsentEvent(TrackingInfo event) {
        TrackingInfo saveEvent = event;
        if (saveEvent == null) {
            Logger.info("can't push null event");
        } else {
            JSONArray unsent = null;
            String unsentJsonArrayStr = CroproPrefs.getString("unsent_events", null);

            if (unsentJsonArrayStr != null) {
                try {
                    unsent = new JSONArray(unsentJsonArrayStr);
                } catch (JSONException e) {
                    Logger.error("can't parse json:" + unsentJsonArrayStr);
                    unsent = new JSONArray();
                }
            } else {
                unsent = new JSONArray();
            }
            unsent.put(saveEvent.toJson());
            CroproPrefs.putString("unsent_events", unsent.toString());
        }
    }

    /**
     * The info that saveEvent stored last, or null when none is stored.
     */
    static TrackingInfo newEvent() {
        return TrackingInfoFactory.parseJson(CroproPrefs.getString("previous_event", null));
    }

    /**
     * Config counterpart of newEvent, reading "previous_config" through InstallInfoFactory.
     */
    static FingerprintInfo newConfigInfo() {
        return InstallInfoFactory.parseJson(CroproPrefs.getString("previous_config", null));
    }

    /**
     * Returns the oldest queued event without removing it; null when the key is absent, the array
     * is empty or the stored text cannot be parsed, since the JSONException is swallowed.
     */
    final synchronized TrackingInfo peekUnsentEvent() {
        String json = CroproPrefs.getString("unsent_events", null);

        TrackingInfo event = null;
        if (json != null) {
            try {
                JSONArray unsent = new JSONArray(json);
                if (unsent != null && unsent.length() > 0) {
                    String string = unsent.getString(0);
                    event = TrackingInfoFactory.parseJson(string);
                }
            } catch (JSONException e) {
            }
        } else {
            Logger.info("can't peak Event in peakUnsentEvent");
        }

        return event;
    }

    /**
     * Same as peekUnsentEvent for the config queue.
     */
    final synchronized FingerprintInfo peekUnsentConfig() {
        String json = CroproPrefs.getString("unsent_config", null);

        FingerprintInfo configInfo = null;
        if (json != null) {
            try {
                JSONArray unsent = new JSONArray(json);
                if (unsent != null && unsent.length() > 0) {
                    String string = unsent.getString(0);
                    configInfo = InstallInfoFactory.parseJson(string);
                }
            } catch (JSONException e) {
            }
        } else {
            Logger.info("can't peak ConfigInfo in peakUnsentConfigInfo");
        }

        return configInfo;
    }

    /**
     * Removes and returns the oldest queued event: [A, B, C] is rewritten as [B, C] and A is
     * returned; [A] removes the key and returns A. If an entry after the first is not a JSON
     * object, the exception comes before the store, so the queue stays unchanged and null is
     * returned.
     */
    final synchronized TrackingInfo popUnsentEvent() {
        String json = CroproPrefs.getString("unsent_events", null);

        TrackingInfo event = null;
        if (json != null) {
            try {
                JSONArray unsent = new JSONArray(json);
                // Entries after the first are parsed and stored back as JSON objects, not as the
                // strings that push added.
                JSONArray newArray = new JSONArray();
                if (unsent != null && unsent.length() > 0) {
                    // 件数が2件以上の場合
                    if (unsent.length() > 1) {
                        // 配列のindex=0を格納しないで再格納
                        for (int i = 1; i < unsent.length(); i++) {
                            String jsonString = unsent.getString(i);
                            newArray.put(new JSONObject(jsonString));
                        }
                        CroproPrefs.putString("unsent_events", newArray.toString());
                    } else {
                        // Removing the key, rather than storing an empty array, sends later peeks
                        // and pops down their null-key path.
                        CroproPrefs.removeKey("unsent_events");
                    }

                    // Read from the array parsed before the rewrite, so the store above does not
                    // affect which entry is returned.
                    String string = unsent.getString(0);
                    event = TrackingInfoFactory.parseJson(string);
                }
            } catch (JSONException e) {
            }
        } else {
            Logger.info("can't peak Event in popUnsentEvent");
        }

        return event;
    }

    /**
     * Same removal as popUnsentEvent for the config queue: [A, B] becomes [B] and A is returned.
     */
    final synchronized FingerprintInfo popUnsentConfig() {
        String json = CroproPrefs.getString("unsent_config", null);

        FingerprintInfo configInfo = null;
        if (json != null) {
            try {
                JSONArray unsent = new JSONArray(json);
                JSONArray newArray = new JSONArray();
                if (unsent != null && unsent.length() > 0) {
                    // 件数が2件以上の場合
                    if (unsent.length() > 1) {
                        // 配列のindex=0を格納しないで再格納
                        for (int i = 1; i < unsent.length(); i++) {
                            String jsonString = unsent.getString(i);
                            newArray.put(new JSONObject(jsonString));
                        }
                        CroproPrefs.putString("unsent_config", newArray.toString());
                    } else {
                        CroproPrefs.removeKey("unsent_config");
                    }

                    String string = unsent.getString(0);
                    configInfo = InstallInfoFactory.parseJson(string);
                }
            } catch (JSONException e) {
            }
        } else {
            Logger.info("can't peak ConfigInfo in popUnsentConfigInfo");
        }

        return configInfo;
    }

    /**
     * Looks only at the oldest event; an invalid first entry makes this false even when later
     * entries are valid. Calling the synchronized peek from here works because Java monitors are
     * reentrant.
     */
    final synchronized boolean hasUnsentEvent() {
        TrackingInfo unsent = peekUnsentEvent();
        if (unsent != null && unsent.isValid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same check as hasUnsentEvent for the config queue.
     */
    final synchronized boolean hasUnsentConfig() {
        FingerprintInfo unsent = peekUnsentConfig();
        if (unsent != null && unsent.isValid()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resends through postAttendance when an event is pending and the device is online, and
     * otherwise registers the connectivity receiver so onFinished resends later; with nothing
     * pending it does nothing and schedules no further timer.
     */
    final void onTimerFired() {
        Logger.debug("onTimerFired. next: " + retransmitDelay / 1000L);

        if (hasUnsentEvent()) {
            if (NonceGenerator.isOnline(appContext)) {
                postAttendance(appContext);
            } else {
                registerConnectivity();
            }
        }
    }

    /**
     * Timer(true) runs on a daemon thread; ExpiryTask receives this instance and fires once after
     * the current delay.
     */
    final void setRetransmitTimer() {
        Logger.debug("setRetransmitTimer: " + retransmitDelay / 1000L);

        if (retransmitTimer == null) {
            retransmitTimer = new Timer(true);
            retransmitTimer.schedule(new ExpiryTask(this), retransmitDelay);

            // for next rescheduling
            retransmitDelay *= 2;
        }
    }

    private void registerConnectivity() {
        appContext.registerReceiver(connectivityReceiver, ConnectivityReceiver.intentFilter);
    }

    /**
     * Must follow registerConnectivity; Android throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    private void unregisterConnectivity() {
        appContext.unregisterReceiver(connectivityReceiver);
    }

    /**
     * Takes no Context, so it works only after another post method has set appContext; it does not
     * call CroproPrefs.init.
     */
    public void postPurchase(double price, String currency) {
        if (appContext != null) {
            INSTANCE.request = ApiConfig.create(appContext.getApplicationContext(), "/purchase/receive");
            workerHandler.post(new PurchaseSyncTask(this, price, currency));
        }
    }

    public void postAttendance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // CroproPrefs.init runs before the task is queued, so the worker can read and write the
        // queues.
        CroproPrefs.init(appContext);

        // Builds the config from the context passed here, even when appContext came from an
        // earlier call.
        INSTANCE.request = ApiConfig.create(context.getApplicationContext(), "/attendance/receive");
        workerHandler.post(new EventSyncTask(this));
    }

    /**
     * Sets appContext and the share fields but does not call CroproPrefs.init.
     */
    public void postShares(Context context, String title, String message,
                           Boolean showSettings, ResultListener listener) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        showSettingsDialog = showSettings;

        INSTANCE.request = ApiConfig.create(appContext.getApplicationContext(), "/shares/create/cropro");
        shareTitle = title;
        shareMessage = message;
        shareListener = listener;
        // Title, message and listener go to the task directly as well as into the static fields.
        workerHandler.post(new ShareCallbackTask(this, title, message, listener));
    }

    public void postConfig(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        CroproPrefs.init(appContext);

        INSTANCE.request = ApiConfig.create(context.getApplicationContext(), "/config/receive");
        // Same ordering as postAttendance: prefs initialised, request replaced, then the task
        // queued.
        workerHandler.post(new ConfigSyncTask(this));
    }

    /**
     * Leaves request unchanged, so the queued ShareTask sees the config set by the most recent
     * post call.
     */
    public void retransmitUnsent() {
        workerHandler.post(new ShareTask(this));
    }

    /**
     * Sends attendance first, then removes the receiver, so it relies on registerConnectivity
     * having run before this callback.
     */
    @Override
    public void onFinished() {
        Logger.debug("onConnected");
        postAttendance(appContext);
        unregisterConnectivity();
    }

}
