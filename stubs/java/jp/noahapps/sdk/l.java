/*
 * Stand-in for the Noah SDK's entry point (jp.noahapps.sdk), an ad service that is not rebuilt
 * here. It answers as a connected SDK: connect, setGUID and commit succeed (status 900) through
 * their listeners, every flag is on, and getBanner gives a plain view. CALLS records each call.
 * Only a test sets guidStatus, the status that setGUID answers, to another value.
 */
package jp.noahapps.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class l {

    public static final int SUCCESS = 900;

    /** The calls made, one line each, oldest first. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

    public static int guidStatus = SUCCESS;

    private static ad connectedListener;
    private static af bannerListener;
    private static ag guidListener;
    private static ai committedListener;
    private static Context context;
    private static boolean connected;

    private l() {
    }

    public static void setOnConnectedListener(ad listener) {
        connectedListener = listener;
    }

    public static void setOnBannerListener(af listener) {
        bannerListener = listener;
    }

    public static void setOnGUIDListener(ag listener) {
        guidListener = listener;
    }

    public static void setOnCommittedListener(ai listener) {
        committedListener = listener;
    }

    public static void connect(Context ctx, String appId, String appKey, int mode, String offerId) {
        CALLS.add("connect " + offerId);
        context = ctx;
        connected = true;
        if (connectedListener != null) {
            connectedListener.onConnect(SUCCESS);
        }
    }

    public static boolean isConnect() {
        return connected;
    }

    public static void onPause() {
        CALLS.add("pause");
        connected = false;
    }

    public static void setGUID(String guid) {
        CALLS.add("guid " + guid);
        if (guidListener != null) {
            guidListener.onGUID(guidStatus);
        }
    }

    public static void commit(String offerId) {
        CALLS.add("commit " + offerId);
        if (committedListener != null) {
            committedListener.onCommit(SUCCESS, offerId);
        }
    }

    public static void setBannerEffect(int effect) {
        CALLS.add("bannerEffect " + effect);
    }

    public static View getBanner(int type) {
        CALLS.add("banner " + type);
        TextView banner = new TextView(context);
        banner.setText("Noah");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0, 90, 160));
        if (bannerListener != null) {
            bannerListener.onBanner(SUCCESS);
        }
        return banner;
    }

    public static void closeBanner() {
        CALLS.add("closeBanner");
    }

    public static void startOfferActivity(String guid, int mode) {
        CALLS.add("offer " + guid);
    }

    public static void showReviewDialog() {
        CALLS.add("review");
    }

    public static boolean getBannerFlag() {
        return connected;
    }

    public static boolean getOfferFlag() {
        return connected;
    }

    public static boolean getReviewFlag() {
        return connected;
    }

    public static boolean getRewardFlag() {
        return connected;
    }

    public static boolean getBannerWallFlag() {
        return connected;
    }
}
