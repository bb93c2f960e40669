package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.jalmevik.android.app.view.PartsTextView;
import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartsJobTest {

    private static PartsTextView part(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PartsTextView) {
                return (PartsTextView) container.getChildAt(i);
            }
        }
        return null;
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
}
