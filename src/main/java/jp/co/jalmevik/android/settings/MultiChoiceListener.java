/*
 * Writes each checkbox change straight into SoundSettings.toggles at the clicked index, the same
 * array the dialog was built from.
 */
package jp.co.jalmevik.android.settings;

import android.content.DialogInterface;

//set selected
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final SoundSettings settings;

    MultiChoiceListener(SoundSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        this.settings.toggles[which] = isChecked;
    }
}
