package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.io.File;

import jp.co.jalmevik.android.app.net.HttpService;
import jp.co.jalmevik.android.app.net.HttpServiceConnector;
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

    @Test
    public void afterTheServiceReconnectsOnlyTheNewRequestGoesOut() throws Exception {
        MainActivity activity = AppRun.started();
        String login = "POST app.game.example /login/register/";
        for (int round = 1; round <= 2; round++) {
            int before = AppRun.count(login);
            // The system drops the service; the next request binds it again.
            for (ServiceConnection connection : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
                if (connection instanceof HttpServiceConnector) {
                    connection.onServiceDisconnected(new ComponentName(activity, HttpService.class));
                }
            }
            activity.login();
            AppRun.waitFor("login", () -> AppRun.count(login) > before);
            // A replayed request would have gone out by now.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before + 1, AppRun.count(login));
        }
    }
}
