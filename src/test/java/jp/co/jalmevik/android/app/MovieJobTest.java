package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import jp.co.jalmevik.android.sangoku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MovieJobTest {

    @Test
    public void moviePlaysSkipsOnTapThenLoadsThePendingPageAndGoes() throws Exception {
        MainActivity activity = AppRun.started();
        File movie = new File(activity.getFilesDir(), "movie/op.mp4");
        movie.getParentFile().mkdirs();
        // Only the file's path is compared below, so one byte of content is written.
        Files.write(movie.toPath(), new byte[] { 0 });

        AppRun.alert(activity, "movie://?file=/movie/op.mp4&redirect_path=/mypage&skipdelay=0");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub).getVisibility());
        VideoView video = (VideoView) activity.findViewById(R.id.videoView1);
        // Robolectric's VideoView shadow keeps either a path or a URI, depending on how the video
        // was set, so either form is accepted as long as it names the written file.
        assertEquals(movie.getAbsolutePath(), shadowOf(video).getVideoPath() == null
                ? String.valueOf(shadowOf(video).getVideoURIString()) : shadowOf(video).getVideoPath());
        // skipdelay 0 offers the skip at once.
        assertEquals(activity.getString(R.string.AlertTapToSkip),
                ((TextView) activity.findViewById(R.id.movieTapToStartText)).getText().toString());

        // The device's player reports the movie prepared; a tap skips it.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        // A page that finishes while the movie plays leaves the movie up.
        AppRun.pageFinished(activity, "http://app.game.example/");
        // The root page finishing must not take down the movie layer while the movie plays.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub).getVisibility());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1), delivered straight to the VideoView's touch listener,
        // counts as the tap that skips.
        shadowOf(video).getOnTouchListener().onTouch(video, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppRun.waitFor("pending page", () -> AppRun.seen("GET app.game.example /mypage"));
        assertEquals(false, AppHandler.redirecting);
        // Once the page it leads to has finished, the movie layer is gone.
        AppRun.pageFinished(activity, "http://app.game.example/mypage");
        // GONE, not INVISIBLE: once the page the movie leads to has finished, the layer takes no
        // space.
        assertEquals(View.GONE, activity.findViewById(R.id.sub).getVisibility());
    }

    @Test
    public void aRecreatedActivityPlaysTheMovieOnItsOwnViews() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start();
        AppRun.waitFor("startup", () -> AppHandler.initialized);
        // A rotation: Android builds a new MainActivity with new views.
        MainActivity activity = controller.recreate().get();
        File movie = new File(activity.getFilesDir(), "movie/op.mp4");
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[] { 0 });

        AppRun.alert(activity, "movie://?file=/movie/op.mp4&redirect_path=/mypage&skipdelay=0");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sub).getVisibility());
    }
}
