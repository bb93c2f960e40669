package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import java.io.File;

import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startIssuesUuidLogsInDownloadsAndHidesSplash() throws Exception {
        MainActivity activity = AppRun.start().get();
        AppRun.waitFor("startup", () -> AppHandler.initialized);
        AppRun.waitFor("splash hidden", () -> activity.findViewById(R.id.background).getVisibility() == View.GONE);

        assertTrue(AppRun.seen("GET id.studio.example /init"));
        assertTrue(AppRun.seen("GET id.studio.example /uuid/?app_id=6"));
        assertTrue(AppRun.seen("POST app.game.example /login/register/"));
        AppRun.waitFor("resource", () -> new File(activity.getFilesDir(), "img/logo.png").length() == 123);
        SharedPreferences prefs = activity.getSharedPreferences("sangoku_jp", 0);
        assertTrue(prefs.getBoolean("bgm", false));
        assertEquals(View.GONE, activity.findViewById(R.id.title_logo).getVisibility());
    }
}
