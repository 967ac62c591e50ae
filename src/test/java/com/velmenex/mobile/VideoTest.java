/*
 * Robolectric tests that drive the activity's VideoPlayer against ShadowMediaPlayer. start
 * registers the fake media for PATH with a 5000 ms length and a 100 ms preparation delay, then
 * builds the activity through its full lifecycle. idleFor advances the main looper's fake clock,
 * and ShadowMediaPlayer uses that clock for preparation, playback position and completion. As a
 * result, the expected positions follow from the idle times: for example, 100 ms to prepare and
 * then 1000 ms of playing gives a position of 1.0.
 */
package com.velmenex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String PATH = "/sdcard/intro.mp4";

    private static MobileActivity start() {
        // The media info has to be registered before open, or the shadow has no data for the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(5000, 100));
        return Robolectric.buildActivity(MobileActivity.class).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playerShowsInTheLayoutWhilePlayingAFile() {
        MobileActivity activity = start();
        VideoPlayer player = activity.getVideoPlayer();
        List<String> calls = new ArrayList<>();
        player.setListener(new VideoPlayer.Listener() {
            public void onStarted(Activity a, VideoPlayer p) {
                calls.add("started");
            }

            public void onComplete(Activity a, VideoPlayer p) {
                calls.add("complete");
            }
        });
        // The test assumes the player's view is the child at index 1 of the layout.
        View view = activity.getLayout().getChildAt(1);
        assertEquals(View.GONE, view.getVisibility());

        assertTrue(player.open(PATH));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(player.play());
        // 6000 ms covers the 100 ms preparation and the full 5000 ms of media, so both the start
        // callback and the completion callback have fired.
        idleFor(6000);
        assertEquals(List.of("started", "complete"), calls);

        assertTrue(player.close());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void playPauseAndSeekActOnTheMedia() {
        VideoPlayer player = start().getVideoPlayer();
        assertTrue(player.open(PATH));
        player.play();
        // Once the 100 ms preparation delay has passed, the media is prepared and playback starts
        // counting from zero.
        idleFor(100);
        // The 5000 ms length is reported in seconds, as 5.0.
        assertEquals(5.0, player.getDuration(), 0);
        idleFor(1000);
        assertEquals(1.0, player.getPosition(), 0.01);

        assertTrue(player.pause());
        idleFor(1000);
        // While paused, the position stays at 1.0 even though another 1000 ms of fake time passes.
        assertEquals(1.0, player.getPosition(), 0.01);
        assertTrue(player.seekTo(2.5));
        idleFor(10);
        assertEquals(2.5, player.getPosition(), 0.01);
        player.play();
        idleFor(500);
        // Playback resumes from the 2.5 seek point, and 500 ms more gives 3.0.
        assertEquals(3.0, player.getPosition(), 0.01);
        assertTrue(player.stop());
        assertEquals(VideoPlayer.State.Stopped, player.getState());
    }

    @Test
    public void openOfNoPathOrAMissingAssetFails() {
        MobileActivity activity = start();
        VideoPlayer player = activity.getVideoPlayer();
        // An empty path, a bare file name and an android_asset URL for an asset that does not
        // exist must all fail, and the view must stay hidden after each one.
        assertFalse(player.open(""));
        assertFalse(player.open("missing.mp4"));
        assertFalse(player.open("file:///android_asset/missing.mp4"));
        assertEquals(View.GONE, activity.getLayout().getChildAt(1).getVisibility());
    }
}
