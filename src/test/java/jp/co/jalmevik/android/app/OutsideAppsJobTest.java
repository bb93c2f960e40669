package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutsideAppsJobTest {

    /**
     * Takes the next started intent off the queue and returns its action and data. If no intent
     * was started, the call on null throws and the test fails.
     */
    private static String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void pageOpensBrowserMailLineAndClipboardAndAsksForApps() throws Exception {
        MainActivity activity = AppRun.started();
        // Empties the queue, so each later nextStarted sees only the intent its own alert caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what startup started
        }

        AppRun.alert(activity, "browser://?url=" + AppRun.encode("http://www.example.com/news?id=1"));
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/news?id=1", nextStarted(activity));
        AppRun.alert(activity, "mailto:support@example.com");
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", nextStarted(activity));
        // The text is encoded twice in the alert yet must reach the clipboard as plain "Join me!",
        // so it is decoded twice on the way.
        AppRun.alert(activity, "paste://?paste=" + AppRun.encode(AppRun.encode("Join me!")));
        assertEquals("Join me!", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Without LINE the store page opens; with it, the text goes to LINE.
        AppRun.alert(activity, "linepaste:///?text=hello");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=jp.naver.line.android", nextStarted(activity));
        AppRun.alert(activity, "hasapp://?schema=jp.naver.line.android");
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('hasapp', false);", AppRun.lastScript(activity));
        // A PackageInfo with a matching ApplicationInfo, installed through the shadow package
        // manager, is what makes the package count as present.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new android.content.pm.ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(activity.getPackageManager()).installPackage(line);
        AppRun.alert(activity, "linepaste:///?text=hello");
        assertEquals(Intent.ACTION_VIEW + " line://msg/text/hello", nextStarted(activity));
        // The text goes whole, as one encoded part of LINE's URL.
        AppRun.alert(activity, "linepaste:///?text=" + AppRun.encode("Join #3? 50/50"));
        assertEquals(Intent.ACTION_VIEW + " line://msg/text/Join%20%233%3F%2050%2F50", nextStarted(activity));
        AppRun.alert(activity, "hasapp://?schema=jp.naver.line.android");
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('hasapp', true);", AppRun.lastScript(activity));

        AppRun.alert(activity, "callapp://?packagename=jp.example.missing");
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('callapp', { status: 'error' , code: 1 });",
                AppRun.lastScript(activity));
    }
}
