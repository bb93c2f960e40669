/*
 * Background job like the item-specific share task, but its title, message and listener come from
 * the owner's shareTitle, shareMessage and shareListener fields, read when run executes rather
 * than captured at construction. It needs Google Play services and the runtime permission, may
 * open DialogActivity to request the permission, and sends nothing in a run that lacks either.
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
class ShareTask implements Runnable {
    final CroproSender owner;

    ShareTask(CroproSender sender) {
        this.owner = sender;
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
                // Required for starting an activity from a non-Activity context.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                owner.appContext.startActivity(startIntent);
            }
            return;
        }

        // Changing those owner fields between scheduling and execution changes what this run
        // sends.
        ClickInfo newShare = ClickInfoFactory.createFromContext(owner.appContext,
                owner.shareTitle, owner.shareMessage);
        if (newShare == null) {
            Logger.info("newPurchaseInfo is null");
            return;
        }
        Logger.info("newSharesInfo: " + newShare.toJson());

        owner.postSharesInfo(newShare, owner.shareListener);
    }
}
