package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest {

    private static int rootLoads() {
        return (int) StubServer.REQUESTS.stream().filter(r -> r.equals("GET app.game.example /")).count();
    }

    @Test
    public void historySkipsRepeatsAndNoHistoryPagesAndKeepsItsLastEntry() throws Exception {
        MainActivity activity = AppRun.started();
        AppRun.waitFor("root", () -> rootLoads() == 1);

        AppRun.alert(activity, "addhistory://?url=/a");
        AppRun.alert(activity, "addhistory://?url=/a");
        AppRun.alert(activity, "addhistory://?url=/login/again");
        // One back leaves /a and returns to the root page: the repeat and the login page were
        // never recorded.
        AppRun.alert(activity, "historyback://");
        AppRun.waitFor("back to root", () -> rootLoads() == 2);

        // The only entry left is never removed, so back still has nowhere to go.
        AppRun.alert(activity, "removeurlhistory://?url=/");
        AppRun.alert(activity, "addhistory://?url=/b");
        AppRun.alert(activity, "removeurlhistory://?url=/b");
        int before = StubServer.REQUESTS.size();
        AppRun.alert(activity, "historyback://");
        AppRun.waitFor("idle", () -> true);
        assertEquals(before, StubServer.REQUESTS.size());
    }
}
