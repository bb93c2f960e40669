package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.co.jalmevik.android.app.service.GCMIntentService;
import jp.co.jalmevik.android.security.UserIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** The system's part: it starts the service for the intent and hands the intent on. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String text) {
        return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("title", "Sangoku")
                .putExtra("message", text).putExtra("ticker", text);
    }

    @Test
    public void registrationAndUnregistrationReachTheServerAndMessagesNotifyOnlyWhenAway() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        AppRun.waitFor("startup", () -> AppHandler.initialized);
        Application app = RuntimeEnvironment.getApplication();

        Intent registration = shadowOf(app).getNextStartedService();
        while (registration != null && !GCMBaseIntentService.ACTION_REGISTRATION.equals(registration.getAction())) {
            registration = shadowOf(app).getNextStartedService();
        }
        deliver(registration);
        AppRun.waitFor("registnotify", () -> AppRun.seen("POST app.game.example /login/registnotify")
                && !GCMRegistrar.getRegistrationId(app).isEmpty());
        assertTrue(AppRun.seen("registration=" + GCMRegistrar.getRegistrationId(app)));
        String user = "social_id=" + UserIdStore.getUuid(app);
        assertTrue(AppRun.seen("POST app.game.example /login/registnotify " + user));

        // Unregistration reaches the app's service, which tells the server for this user.
        deliver(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", app.getPackageName()));
        AppRun.waitFor("unregistnotify", () -> AppRun.seen("POST app.game.example /login/unregistnotify " + user));
        assertEquals("", GCMRegistrar.getRegistrationId(app));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(message("while playing"));
        AppRun.waitFor("handled", () -> true);
        assertEquals(0, shadowOf(notifications).size());

        controller.pause().stop();
        deliver(message("come back"));
        AppRun.waitFor("notification", () -> shadowOf(notifications).size() == 1);

        app.getSharedPreferences("sangoku_jp", 0).edit().putBoolean("notification", false).commit();
        notifications.cancelAll();
        deliver(message("muted"));
        AppRun.waitFor("handled", () -> true);
        assertEquals(0, shadowOf(notifications).size());
    }
}
