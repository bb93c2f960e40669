/*
 * Background job that fetches share info for one item. After confirming Google Play services, it
 * checks the runtime permission and may open DialogActivity to ask for it; otherwise it builds a
 * ClickInfo from itemId and itemKey and passes it with the listener to the owner's postSharesInfo.
 * Every early exit returns without calling the listener.
 */
package jp.co.lorneto.cropro;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.co.lorneto.cropro.activity.DialogActivity;
import jp.co.lorneto.cropro.attribution.ClickInfo;
import jp.co.lorneto.cropro.attribution.ClickInfoFactory;
import jp.co.lorneto.cropro.util.Logger;
import jp.co.lorneto.cropro.util.PermissionUtil;

// just for background sending
class ShareCallbackTask implements Runnable {
    final CroproSender owner;
    private final String itemId;
    private final String itemKey;
    private final ResultListener callback;

    ShareCallbackTask(CroproSender sender, String itemId, String itemKey, ResultListener listener) {
        this.owner = sender;
        this.itemId = itemId;
        this.itemKey = itemKey;
        this.callback = listener;
    }

    public void run() {
        Logger.debug("background task started");

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner.appContext);
        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.debug("Google play is not avaiable");
            return;
        }

        // 権限がまだ許可されていない場合
        if (PermissionUtil.isRuntimePermissionRequired() && !PermissionUtil.hasPermission(owner.appContext)) {
            if (owner.showSettingsDialog) {
                // 許可を求めるダイアログを表示する
                Intent startIntent = new Intent(owner.appContext, DialogActivity.class);
                startIntent.putExtra(DialogActivity.class.getSimpleName(), DialogActivity.REQUEST_PERMISSION);
                // The flag is needed because the activity is started from the application context
                // rather than from an Activity.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.appContext.startActivity(startIntent);
            }
            return;
        }

        ClickInfo newShare = ClickInfoFactory.createFromContext(owner.appContext, itemId, itemKey);
        if (newShare == null) {
            Logger.info("newPurchaseInfo is null");
            return;
        }
        Logger.info("newSharesInfo: " + newShare.toJson());

        owner.postSharesInfo(newShare, callback);
    }
}
