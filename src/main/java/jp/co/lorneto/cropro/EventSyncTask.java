/*
 * Background job that reports the device's tracking state. It builds a TrackingInfo, and when the
 * advertising id or tracking value differs from the owner's stored one it saves it and queues it
 * on the CroproSender. It then sends queued events oldest first, popping each only after postEvent
 * succeeds, and arms the retransmit timer if the queue is not empty. It exits early, sending
 * nothing, when Google Play services is unavailable or no info can be built.
 */
package jp.co.lorneto.cropro;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import jp.co.lorneto.cropro.attribution.TrackingInfo;
import jp.co.lorneto.cropro.attribution.TrackingInfoFactory;
import jp.co.lorneto.cropro.util.Logger;

// just for background sending
class EventSyncTask implements Runnable {
    final CroproSender owner;

    EventSyncTask(CroproSender sender) {
        this.owner = sender;
    }

    public void run() {
        Logger.debug("background task started");

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner.appContext);
        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.debug("Google play is not avaiable");
            return;
        }

        TrackingInfo newEvent = TrackingInfoFactory.createFromContext(owner.appContext);
        if (newEvent == null) {
            Logger.info("newEvent is null");
            return;
        }

        // A null stored event, as before anything has been saved, always counts as a change.
        TrackingInfo lastTrackingInfo = owner.newEvent();
        Logger.info("newEvent: " + newEvent.toJson());

        // 前回の情報から変化があった場合のみ処理する
        if (lastTrackingInfo == null
                || !newEvent.getAdid().equals(lastTrackingInfo.getAdid())
                || newEvent.getTracking() != lastTrackingInfo.getTracking()) {
            Logger.info("hasNewEvent: adid: " + newEvent.getAdid()
                    + " tracking: " + newEvent.getTracking());
            // The new info is saved before it is queued for sending.
            owner.saveEvent(newEvent);

            owner.pushUnsentEvent(newEvent);
        }
        // 未送信イベントを順に送信する
        while (owner.hasUnsentEvent()) {
            // A null head ends the drain without popping, so the leftover entry triggers the retry
            // timer below.
            TrackingInfo event = owner.peekUnsentEvent();
            if (event == null) {
                Logger.info("event is null");
                break;
            }
            Logger.info("Event: " + event.toJson());
            if (!owner.postEvent(event)) {
                break; // 送信できなかった場合は中断する
            }
            owner.popUnsentEvent();
        }

        // 送信しきれなかった場合はリトライタイマーをセットする
        if (owner.hasUnsentEvent()) {
            owner.setRetransmitTimer();
        }
        Logger.debug("background task finished");
    }
}
