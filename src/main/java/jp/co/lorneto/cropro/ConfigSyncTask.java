/*
 * Runs on a background thread to upload the device's fingerprint info. It builds the current
 * FingerprintInfo, and if adid, fingerprint or country differ from the owner's stored info it
 * queues and saves it on the owning CroproSender. It then drains the sender's unsent-config queue
 * in order, removing an entry only after it posts, and arms the sender's retransmit timer if
 * anything remains. Without Google Play services or a built info it returns before draining the
 * queue.
 */
package jp.co.lorneto.cropro;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.co.lorneto.cropro.attribution.FingerprintInfo;
import jp.co.lorneto.cropro.attribution.InstallInfoFactory;
import jp.co.lorneto.cropro.util.Logger;

// just for background sending
class ConfigSyncTask implements Runnable {
    final CroproSender owner;

    ConfigSyncTask(CroproSender sender) {
        this.owner = sender;
    }

    public void run() {
        Logger.debug("background task started");

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner.appContext);
        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.debug("Google play is not avaiable");
            return;
        }

        FingerprintInfo newConfigInfo = InstallInfoFactory.createFromContext(owner.appContext);
        if (newConfigInfo == null) {
            Logger.info("newConfigInfo is null");
            return;
        }

        // The owner's stored info is the baseline for the comparison below; a null baseline always
        // counts as a change.
        FingerprintInfo lastConfigInfo = owner.newConfigInfo();
        Logger.info("newConfigInfo: " + newConfigInfo.toJson());

        // 前回の情報から変化があった場合のみ処理する
        if (lastConfigInfo == null
                || !newConfigInfo.getAdid().equals(lastConfigInfo.getAdid())
                || !newConfigInfo.getFingerprint().equals(lastConfigInfo.getFingerprint())
                || !newConfigInfo.getCountry().equals(lastConfigInfo.getCountry())) {
            Logger.info("hasNewEvent: adid: " + newConfigInfo.getAdid()
                    + " fingerPrint: " + newConfigInfo.getFingerprint()
                    + " country: " + newConfigInfo.getCountry());
            // Here the info is queued before the save, the reverse of the order in EventSyncTask.
            owner.pushUnsentConfig(newConfigInfo);

            owner.saveConfigInfo(newConfigInfo);
        }
        // 未送信の設定情報を順に送信する
        while (owner.hasUnsentConfig()) {
            FingerprintInfo configInfo = owner.peekUnsentConfig();
            if (configInfo == null) {
                Logger.info("configInfo is null");
                break;
            }
            Logger.info("configInfo: " + configInfo.toJson());
            if (!owner.postConfigInfo(configInfo)) {
                break; // 送信できなかった場合は中断する
            }
            owner.popUnsentConfig();
        }

        // 送信しきれなかった場合はリトライタイマーをセットする
        if (owner.hasUnsentConfig()) {
            owner.setRetransmitTimer();
        }
        Logger.debug("background task finished");
    }
}
