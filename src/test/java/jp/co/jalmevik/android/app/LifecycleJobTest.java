package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import jp.co.jalmevik.android.app.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {

    @Test
    public void indicatorHousekeepingPauseResumeAndDestroy() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        MainActivity activity = controller.get();
        AppRun.waitFor("startup", () -> AppHandler.initialized);
        AppRun.pageFinished(activity, "http://app.game.example/");

        AppRun.alert(activity, "showloadingindicator://");
        // The latest dialog is kept as a reference, so the same instance can be checked as hidden
        // after the next alert.
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator instanceof LoadingDialog && indicator.isShowing());
        AppRun.alert(activity, "hideloadingindicator://");
        assertFalse(indicator.isShowing());
        AppRun.alert(activity, "clearmemory://");
        AppRun.alert(activity, "clearpopup://");
        assertEquals(0, AppRun.webView(activity).getChildCount());

        controller.pause().stop();
        // isStopped and isResumed are static fields on MainActivity and are read directly from the
        // class.
        assertTrue(MainActivity.isStopped);
        assertFalse(MainActivity.isResumed);
        assertTrue(shadowOf(AppRun.webView(activity)).wasOnPauseCalled());
        controller.restart().resume();
        assertTrue(MainActivity.isResumed);
        // Resuming must make updateUIParts() the last script sent to the page.
        assertEquals("javascript:updateUIParts();", AppRun.lastScript(activity));

        controller.pause().stop().destroy();
        assertEquals(null, activity.getBillingHelper());
    }
}
