package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundJobTest {

    private static boolean anyPlaying() {
        for (MediaPlayer player : AppRun.PLAYERS) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void soundVoiceAndSettingsFollowThePage() throws Exception {
        MainActivity activity = AppRun.started();
        File se = new File(activity.getFilesDir(), "sound/se/3.mp3");
        se.getParentFile().mkdirs();
        Files.write(se.toPath(), new byte[] { 1, 2, 3 });

        AppRun.alert(activity, "sound://?se=3");
        assertTrue(anyPlaying());

        AppRun.alert(activity, "soundconfig://?enable_bgm=0&enable_se=1&enable_voice=0");
        SharedPreferences prefs = activity.getSharedPreferences("sangoku_jp", 0);
        assertFalse(prefs.getBoolean("bgm", true));
        AppRun.alert(activity, "getsoundconfig://");
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('getsoundconfig', { "
                + "enable_bgm: 0, enable_se: 1, enable_voice: 0});", AppRun.lastScript(activity));

        // The settings dialog writes its toggles back on OK.
        AppRun.alert(activity, "config://");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("bgm", false));
    }
}
