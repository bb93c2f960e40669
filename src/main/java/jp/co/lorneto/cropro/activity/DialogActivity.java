/*
 * onCreate reads the mode extra and starts either the permission request or the settings dialog.
 * Every path ends in finish, whether through the permission callback, a dialog button or an
 * unknown mode.
 */
package jp.co.lorneto.cropro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.co.lorneto.cropro.CroproSender;
import jp.co.lorneto.cropro.util.PermissionUtil;

/**
 * Started with an int extra under this class's simple name: 1 asks for the sharing permission
 * and, once it is granted, sends the pending share again; 2 offers Google's settings screen.
 */
public class DialogActivity extends Activity implements DialogInterface.OnClickListener {

    public static final int REQUEST_PERMISSION = 1;
    public static final int OFFER_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which falls to the else branch and finishes at once.
        int mode = getIntent().getIntExtra(DialogActivity.class.getSimpleName(), 0);
        if (mode == REQUEST_PERMISSION) {
            // The answer arrives in onRequestPermissionsResult with this same code, 1.
            requestPermissions(new String[] { PermissionUtil.PERMISSION }, REQUEST_PERMISSION);
        } else if (mode == OFFER_SETTINGS) {
            // Not cancelable, so only a button closes it, and the activity finishes through
            // onClick.
            new AlertDialog.Builder(this)
                    .setMessage("Open Google settings?")
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this)
                    .setCancelable(false)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied, and only the first entry is checked. On denial
        // the activity just finishes.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CroproSender.getInstance().retransmitUnsent();
        }
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent();
            // An explicit component in Google Play services; NEW_TASK lets it open in its own
            // task.
            intent.setClassName("com.google.android.gms",
                    "com.google.android.gms.app.settings.GoogleSettingsActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any start failure is swallowed, so the finish below still runs.
            try {
                startActivity(intent);
            } catch (Exception e) {
                // No Google settings screen on this device.
            }
        }
        // Both buttons end here, so the activity never stays open after the dialog closes.
        finish();
    }
}
