/*
 * Drives the video player view through a media player faked by Robolectric's shadow. A URL with
 * registered media info plays and reports a fixed run of states to the callback. A URL with none
 * ends in the error state. Both halves share one view and one state list, so the list is cleared
 * between them.
 */
package com.meituan.android.mtplayer.video.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meituan.android.mtplayer.video.MTVideoPlayerView;
import com.meituan.android.mtplayer.video.VideoPlayerParam;
import com.meituan.android.mtplayer.video.callback.PlayStateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The player view: start before the video is ready, pause, release; a video that can't load. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void playerStatesFollowStartPauseAndRelease() {
        String url = "http://127.0.0.1:1/v.mp4";
        // Registers a 10,000 ms duration with no preparation delay for this URL, so the shadow
        // player prepares without any network read.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MTVideoPlayerView view = new MTVideoPlayerView(activity);
        final List<Integer> states = new ArrayList<>();
        view.setPlayStateCallback(new PlayStateCallback() {
            @Override
            public void onPlayStateChanged(int state) {
                states.add(state);
            }

            @Override
            public void onPlayProgressChanged(int position, int duration, int bufferPosition) {
            }
        });
        view.setDataSource(new VideoPlayerParam(url));
        view.start();
        // Runs the posted preparation work; only after this is the view expected to be playing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        view.pause();
        view.release();
        // Five state changes are recorded in order across start, preparation, pause and release,
        // the last one, 0, coming from release.
        assertEquals("[1, 2, 3, 4, 0]", states.toString());

        states.clear();
        // No media info is registered for this URL.
        VideoPlayerParam broken = new VideoPlayerParam("http://127.0.0.1:1/missing.mp4");
        broken.setBusinessTag(activity, "feed");
        assertFalse(broken.isCached());
        view.setDataSource(broken);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last recorded state is checked, not the states that led to the error.
        assertEquals(Integer.valueOf(MTVideoPlayerView.STATE_ERROR), states.get(states.size() - 1));
        assertFalse(view.isPlaying());
    }
}
