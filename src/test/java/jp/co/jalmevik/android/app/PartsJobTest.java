package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.jalmevik.android.app.view.AnimatedBackgroundView;
import jp.co.jalmevik.android.app.view.PartsTextView;
import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsJobTest {

    private static PartsTextView part(ViewGroup container) {
        return last(container, PartsTextView.class);
    }

    private static <T extends View> T last(ViewGroup container, Class<T> type) {
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }

    /** uiparts:// with a JSON list: the page's alert, the URI and the parts reader each decode it. */
    private static void jsonParts(MainActivity activity, String json) throws Exception {
        AppRun.alert(activity, "uiparts://?container=footer&json=" + AppRun.encode(AppRun.encode(AppRun.encode(json))));
    }

    @Test
    public void textPartShowsAtOnceOrOnItsTimerAndPartsAreRemoved() throws Exception {
        MainActivity activity = AppRun.started();
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.main_footer);

        AppRun.alert(activity, "uiparts://?container=footer&type=text&id=news&text=Hello&rect=0,0,100,20");
        assertEquals("Hello", ((TextView) part(footer)).getText().toString());
        assertEquals(View.VISIBLE, part(footer).getVisibility());

        AppRun.alert(activity, "uiparts://?container=footer&remove=news");
        assertNull(part(footer));

        // A part visible from a second ahead stays hidden until its timer fires.
        long since = System.currentTimeMillis() / 1000 + 1;
        AppRun.alert(activity, "uiparts://?container=footer&type=text&id=soon&text=Soon&rect=0,0,100,20&visible-since=" + since);
        assertEquals(View.INVISIBLE, part(footer).getVisibility());
        AppRun.waitFor("timer", () -> part(footer).getVisibility() == View.VISIBLE);

        // remove=* takes every part out of the container.
        for (String id : new String[] { "a", "b", "c" }) {
            AppRun.alert(activity, "uiparts://?container=footer&type=text&id=" + id + "&text=" + id + "&rect=0,0,100,20");
        }
        AppRun.alert(activity, "uiparts://?container=footer&remove=*");
        assertNull(part(footer));
    }

    @Test
    public void startedPartsShowImagesRunWithAnyFramesAndAnimationsKeepFractions() throws Exception {
        MainActivity activity = AppRun.started();
        ViewGroup footer = (ViewGroup) activity.findViewById(R.id.main_footer);

        // Visible since a minute ago, with no end: shown at once.
        long since = System.currentTimeMillis() / 1000 - 60;
        AppRun.alert(activity, "uiparts://?container=footer&type=text&id=past&text=Past&rect=0,0,100,20&visible-since=" + since);
        assertEquals(View.VISIBLE, part(footer).getVisibility());

        // Half a second stays half a second.
        jsonParts(activity, "[{\"type\":\"text\",\"id\":\"fade\",\"text\":\"Fade\",\"rect\":\"0,0,100,20\","
                + "\"animations\":[{\"id\":\"f\",\"duration\":0.5,\"delay\":0.25,\"property\":\"opacity\",\"from\":0,\"to\":1}]}]");
        assertEquals(500, part(footer).getAnimation().getDuration());
        assertEquals(250, part(footer).getAnimation().getStartOffset());

        // An images part with no frames still shows.
        jsonParts(activity, "[{\"type\":\"images\",\"id\":\"none\",\"rect\":\"0,0,10,10\",\"frames\":[]}]");
        assertEquals(View.VISIBLE, last(footer, AnimatedBackgroundView.class).getVisibility());

        // One with frames shows again after it was hidden.
        jsonParts(activity, "[{\"type\":\"images\",\"id\":\"anim\",\"rect\":\"0,0,10,10\","
                + "\"frames\":[{\"path\":\"/img/logo.png\",\"duration\":1000}]}]");
        AnimatedBackgroundView frames = last(footer, AnimatedBackgroundView.class);
        assertNotNull(frames);
        frames.hide();
        frames.show();
        assertEquals(View.VISIBLE, frames.getVisibility());
    }
}
