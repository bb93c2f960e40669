package jp.co.lorneto.cropro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.lorneto.cropro.attribution.TrackingInfo;
import jp.co.lorneto.cropro.attribution.TrackingInfoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CroproQueueRulesTest {

    private final CroproSender sender = CroproSender.getInstance();

    private static TrackingInfo event(String adid) {
        return TrackingInfoFactory.parseJson("{\"adid\":\"" + adid + "\",\"tracking\":true,\"uuid\":\"u-" + adid
                + "\",\"created_at\":1700000000}");
    }

    @Before
    public void prefs() {
        CroproPrefs.init(RuntimeEnvironment.getApplication());
        CroproPrefs.removeKey("unsent_events");
        CroproPrefs.removeKey("previous_event");
    }

    @Test
    public void unsentEventsLeaveFirstInFirstOut() {
        sender.pushUnsentEvent(event("a"));
        sender.pushUnsentEvent(event("b"));
        assertEquals("a", sender.peekUnsentEvent().getAdid());
        assertEquals("a", sender.popUnsentEvent().getAdid());
        assertEquals("b", sender.popUnsentEvent().getAdid());
        assertFalse(sender.hasUnsentEvent());
        assertNull(CroproPrefs.getString("unsent_events", null));
    }

    @Test
    public void badStoredQueueIsReplacedAndNeverPopped() {
        CroproPrefs.putString("unsent_events", "not json");
        assertNull(sender.popUnsentEvent());
        assertFalse(sender.hasUnsentEvent());
        sender.pushUnsentEvent(event("c"));
        assertEquals("c", sender.popUnsentEvent().getAdid());
    }

    private static long attendances() {
        return StubServer.REQUESTS.stream().filter(r -> r.startsWith("POST api.cropro.jp /attendance/receive")).count();
    }

    @Test
    public void secondAttendanceWithAnUnchangedAdidQueuesNothing() throws Exception {
        StubServer.start();
        sender.postAttendance(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 20000;
        while (attendances() < 1 || sender.hasUnsentEvent()) {
            assertTrue("first attendance sent", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        new EventSyncTask(sender).run();
        assertFalse(sender.hasUnsentEvent());
        assertEquals(1, attendances());
    }
}
