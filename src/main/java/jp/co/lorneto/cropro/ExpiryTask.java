/*
 * Retry-timer body: calls the owner's onTimerFired, then clears its retransmitTimer reference.
 */
package jp.co.lorneto.cropro;

import java.util.TimerTask;

// リトライタイマー発火時の処理
class ExpiryTask extends TimerTask {
    final CroproSender owner;

    ExpiryTask(CroproSender sender) {
        this.owner = sender;
    }

    @Override
    public void run() {
        owner.onTimerFired();
        owner.retransmitTimer = null; // 開放する
    }
}
