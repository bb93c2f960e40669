/*
 * Drives the page-defined overlay through its show, input, update and hide alerts. The first
 * overlay has a smoke layer, a text part, an edit text and an ok button. Typing a name and
 * clicking the button must send the entered callback with that name escaped in the script. A
 * second overlay uses an unknown animation, an html part and a list. It must still show, keep the
 * overlay's own width, size the html WebView from the part's rect, and run a list row's javascript
 * href in the page. Two recursive helpers find views inside the overlay.
 */
package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import jp.co.jalmevik.android.app.view.OverlayButton;
import jp.co.jalmevik.android.app.view.OverlayListView;
import jp.co.jalmevik.android.app.view.OverlayView;
import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayJobTest {

    /**
     * The edit text has a max length of 10. The ok button's callback triggers entered with the
     * name: parameter, which is filled from the edit text.
     */
    private static final String OVERLAY = "{\"smoke\":{\"background-color\":\"80000000\",\"behindfooter\":false},"
            + "\"container\":{\"animation\":\"\",\"position\":\"center\",\"rect\":\"10,10,300,300\","
            + "\"image\":{\"path\":\"/img/logo.png\",\"rect\":\"0,0,300,300\"},"
            + "\"uiparts\":[{\"type\":\"text\",\"id\":\"title\",\"text\":\"Name?\",\"rect\":\"0,0,200,30\"}],"
            + "\"buttons\":{\"ok\":{\"rect\":\"0,200,80,40\",\"action\":\"submit\",\"href\":\"/name\","
            + "\"images\":{\"normal\":\"/img/logo.png\",\"enabled\":true},\"callback\":{\"method\":\"entered\",\"param\":\"name:\"}}},"
            + "\"edittext\":{\"id\":\"name\",\"rect\":\"0,100,200,40\",\"message\":{\"default\":{\"text\":\"your name\",\"color\":\"888888\"},"
            + "\"input\":{\"color\":\"000000\"}},\"max-length\":10}}}";

    /**
     * Depth-first search for the first view of the given type that is either an EditText or has
     * click listeners, so views that merely share the type do not match. A subtree that holds a
     * match is searched twice: once to test it and once to return the match.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && (child instanceof EditText || child.hasOnClickListeners())) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as find, but without the clickability filter: it returns the first
     * view of the type in child order.
     */
    private static <T extends View> T first(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && first((ViewGroup) child, type) != null) {
                return first((ViewGroup) child, type);
            }
        }
        return null;
    }

    @Test
    public void overlayShowsInputAndButtonThenHidesAndShowsItsOtherParts() throws Exception {
        MainActivity activity = AppRun.started();
        OverlayView overlay = (OverlayView) activity.findViewById(R.id.overlay_view);

        AppRun.alert(activity, "showoverlay://?json=" + AppRun.encode(OVERLAY));
        assertTrue(overlay.isOverlayShown());
        assertTrue(overlay.hasSmoke());

        // The apostrophe in Kan'u must come out as \' inside the quoted script value, as the
        // expected trigger below shows.
        find(overlay, EditText.class).setText("Kan'u");
        find(overlay, OverlayButton.class).performClick();
        // The callback's method becomes the trigger name, and its param name: becomes an object
        // key holding the typed text.
        assertEquals("javascript:window.jQuery && jQuery(document).trigger('entered', [{ name: 'Kan\\'u'}]);",
                AppRun.lastScript(activity));

        // Updating with the same JSON must leave the overlay shown.
        AppRun.alert(activity, "updateoverlay://?json=" + AppRun.encode(OVERLAY));
        assertTrue(overlay.isOverlayShown());
        AppRun.alert(activity, "hideoverlay://");
        AppRun.waitFor("hidden", () -> !overlay.isOverlayShown());
        assertFalse(overlay.isOverlayShown());

        // An unknown animation still shows; the html part is placed, not the overlay; a list
        // item's script runs in the page.
        int width = overlay.getLayoutParams().width;
        // The second overlay has the unknown animation spin and no smoke. It holds an html part
        // 200 wide at y 40, and a list whose single row links to javascript:picked().
        AppRun.alert(activity, "showoverlay://?json=" + AppRun.encode("{\"container\":{\"animation\":\"spin\",\"rect\":\"10,10,300,300\",\"image\":{\"path\":\"/img/logo.png\",\"rect\":\"0,0,300,300\"},"
                + "\"uiparts\":[{\"type\":\"html\",\"id\":\"h\",\"html\":\"<b>hi</b>\",\"rect\":\"0,40,200,50\"},"
                + "{\"type\":\"list\",\"id\":\"l\",\"rect\":\"0,100,200,100\","
                + "\"contents\":[{\"label\":{\"text\":\"Pick\",\"action\":\"link\",\"href\":\"javascript:picked()\"}}]}]}}"));
        assertTrue(overlay.isOverlayShown());
        // The overlay keeps the width it had before, which shows that the html part's rect sized
        // only its own WebView.
        assertEquals(width, overlay.getLayoutParams().width);
        // The html WebView's width is its rect width of 200 times LayoutHelper.scale, truncated to
        // int.
        assertEquals((int) (200 * jp.co.jalmevik.android.app.animation.LayoutHelper.scale), first(overlay, WebView.class).getLayoutParams().width);

        OverlayListView list = first(overlay, OverlayListView.class);
        // A click on row 0 must send that row's href to the page as the last script.
        list.performItemClick(null, 0, 0);
        assertEquals("javascript:picked()", AppRun.lastScript(activity));
    }
}
