/*
 * Exercises the page-defined header and footer bars. The page defines two containers, binds them
 * to the shop address with main-view margins, and switches to that layout. Both bars must then
 * show, and the WebView must be inset by the scaled margins. The test then clicks the footer's
 * mypage button and the header's reload button, and hides only the header. The activity is started
 * through an ActivityController, so it can be recreated to check that hiding acts on the new
 * activity's own bars.
 */
package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import jp.co.jalmevik.android.app.animation.LayoutHelper;

import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class ContainersJobTest {

    /**
     * Container definitions in the page's JSON format. Their heights of 40 and 50 match the top
     * and bottom margins that the layout below gives the main view.
     */
    private static final String HEADER = "{\"dock\":\"top\",\"height\":40,\"visible\":true,\"image\":\"/img/logo.png\","
            + "\"buttons\":{\"reload\":{\"action\":\"reload\",\"enabled\":true,\"rect\":\"0,0,40,40\",\"images\":{\"normal\":\"/img/logo.png\"}}}}";
    private static final String FOOTER = "{\"dock\":\"bottom\",\"height\":50,\"visible\":true,\"image\":\"/img/logo.png\","
            + "\"buttons\":{\"mypage\":{\"href\":\"/mypage\",\"enabled\":true,\"rect\":\"0,0,50,50\",\"images\":{\"normal\":\"/img/logo.png\"}}}}";

    @Test
    public void pageSetsContainersLayoutsAndTheirButtonsNavigateAndHidesThemAfterARotation() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        MainActivity activity = controller.get();
        AppRun.waitFor("startup", () -> AppHandler.initialized);
        View header = activity.findViewById(R.id.main_header);
        View footer = activity.findViewById(R.id.main_footer);

        AppRun.alert(activity, "uicontainer://?json=" + AppRun.encode("{\"header_shop\":" + HEADER + ",\"footer_shop\":" + FOOTER + "}"));
        // The layout maps the full shop address to both container names. Its margin "40,0,50,0"
        // feeds topMargin 40 and bottomMargin 50, as the asserts below show.
        AppRun.alert(activity, "uicontainerlayout://?json=" + AppRun.encode("[{\"urls\":{\"http://app.game.example/shop\":12},"
                + "\"containers\":[\"header_shop\",\"footer_shop\"],\"mainview\":{\"margin\":\"40,0,50,0\"}}]"));
        // The alert passes the relative /shop, yet the bars show, so it is matched against the
        // layout's full app.game.example key.
        AppRun.alert(activity, "changecontainerlayout://?url=/shop");
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) AppRun.webView(activity).getLayoutParams();
        // Margins come in layout units and are multiplied by LayoutHelper.scale, then truncated to
        // int; with a scale of 2 the top margin would be 80.
        assertEquals((int) (40 * LayoutHelper.scale), margins.topMargin);
        assertEquals((int) (50 * LayoutHelper.scale), margins.bottomMargin);

        // The footer's mypage menu loads its page; the header's reload button reloads.
        activity.findViewById(R.id.FooterMyPage).performClick();
        AppRun.waitFor("mypage", () -> AppRun.seen("GET app.game.example /mypage"));
        // Reload replays the last history entry, which is the mypage only once its answer is shown.
        AppRun.waitFor("mypage shown", () -> shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL() != null
                && shadowOf(AppRun.webView(activity)).getLastLoadDataWithBaseURL().data.contains("/mypage"));
        // The count is taken after mypage is shown, so only the reload can raise it.
        int before = AppRun.count("GET app.game.example /mypage");
        activity.findViewById(R.id.HeaderReload).performClick();
        AppRun.waitFor("reload", () -> AppRun.count("GET app.game.example /mypage") > before);

        // The two flags act independently. The header becomes INVISIBLE and keeps its space, while
        // the footer stays visible.
        AppRun.alert(activity, "hideuicontainer://?hideheader=true&hidefooter=false");
        assertEquals(View.INVISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // A rotation: Android builds a new MainActivity, whose own bars the page then hides.
        MainActivity rotated = controller.recreate().get();
        AppRun.alert(rotated, "hideuicontainer://?hideheader=true&hidefooter=true");
        assertEquals(View.INVISIBLE, rotated.findViewById(R.id.main_footer).getVisibility());
    }
}
