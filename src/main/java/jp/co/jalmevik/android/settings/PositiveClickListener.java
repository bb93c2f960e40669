/*
 * Maps the toggles array back to preference keys, starts or pauses BGM to match, then commits and
 * has SoundManager reload.
 */
package jp.co.jalmevik.android.settings;

import android.content.DialogInterface;

/**
 *
 *
 * update settings when the user clicks ok
 *
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    final SoundSettings settings;

    PositiveClickListener(SoundSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // record the bgm state

        if (this.settings.toggles[0]) {

            this.settings.editor.putBoolean("bgm", true);
            this.settings.soundManager.playBgm();

        } else {

            this.settings.editor.putBoolean("bgm", false);
            this.settings.soundManager.pauseBgm();

        }

        // record SE
        this.settings.editor.putBoolean("se", this.settings.toggles[1]);

        // The index layout follows SoundSettings: with voice it is bgm, se, voice, notification,
        // and without voice, notification moves to index 2. For example, useVoice false with
        // toggles {true,false,true} stores bgm true, se false and notification true.
        if (this.settings.useVoice) {
            this.settings.editor.putBoolean("voice", this.settings.toggles[2]);
            this.settings.editor.putBoolean("notification", this.settings.toggles[3]);
        } else {
            this.settings.editor.putBoolean("notification", this.settings.toggles[2]);
        }


        // Committed before reloadSettings so the new values are stored first.
        this.settings.editor.commit();
        this.settings.soundManager.reloadSettings();
        // The dialog is closed only after the values are saved and applied.
        dialog.dismiss();
    }
}
