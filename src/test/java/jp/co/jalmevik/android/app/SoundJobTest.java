package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundJobTest {

    /** The newest player that plays, other than the one given. */
    private static MediaPlayer playing(MediaPlayer other) {
        MediaPlayer found = null;
        for (MediaPlayer player : AppRun.PLAYERS) {
            if (player != other && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                found = player;
            }
        }
        return found;
    }

    private static void write(Application app, String path) throws Exception {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
    }

    @Test
    public void soundVoiceAndSettingsFollowThePage() throws Exception {
        // An earlier run turned BGM off (soundconfig://?enable_bgm=0&enable_se=1).
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("sangoku_jp", 0);
        prefs.edit().putBoolean("bgm", false).putBoolean("se", true).commit();
        write(app, "sound/bgm/" + AppConfig.defaultChannel + ".mp3");
        write(app, "sound/se/3.mp3");
        MainActivity activity = AppRun.started();
        assertNull(playing(null));

        // The settings dialog turns BGM on and writes its toggles back on OK: the BGM plays.
        AppRun.alert(activity, "config://");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("bgm", false));
        MediaPlayer bgm = playing(null);
        assertNotNull(bgm);
        DataSource bgmFile = shadowOf(bgm).getDataSource();

        // A page start stops the page's sound effect; the BGM plays on.
        AppRun.alert(activity, "sound://?se=3");
        MediaPlayer se = playing(bgm);
        assertNotNull(se);
        AppRun.pageFinished(activity, "http://app.game.example/mypage");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        assertSame(bgmFile, shadowOf(bgm).getDataSource());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(se).getState());

        AppRun.alert(activity, "soundconfig://?enable_bgm=0&enable_se=1&enable_voice=0");
        assertFalse(prefs.getBoolean("bgm", true));
        AppRun.alert(activity, "getsoundconfig://");
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('getsoundconfig', { "
                + "enable_bgm: 0, enable_se: 1, enable_voice: 0});", AppRun.lastScript(activity));
    }
}
