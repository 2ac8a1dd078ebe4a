/*
 * Builds a SimpleControlPanel by hand from its item views and a fake MediaPlayerControl that logs
 * seek, start, pause and mute into calls. The tests check that the seek bar and time texts follow
 * the player, that the play and volume items drive it, that the light-off timer fires only when
 * enabled, and that the total-time item shows or hides with the panel status. Each test gets a
 * fresh activity and panel from setUp.
 */
package com.dianping.videoview.widget.video.ui;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.calmeren.mtzp.R;
import com.dianping.videoview.widget.control.MediaPlayerControl;
import com.dianping.videoview.widget.video.ui.panelitem.PanelSeekBar;
import com.dianping.videoview.widget.video.ui.panelitem.PlayControlItem;
import com.dianping.videoview.widget.video.ui.panelitem.TimeTextItem;
import com.dianping.videoview.widget.video.ui.panelitem.VolumnItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleControlPanelTest {
    /**
     * Records player calls in order, so a test can compare the whole sequence as one string.
     */
    private final List<String> calls = new ArrayList<>();
    private SimpleControlPanel panel;
    private PanelSeekBar seekBar;
    private TimeTextItem current;
    private TimeTextItem total;
    private PlayControlItem play;
    private VolumnItem volume;

    private final MediaPlayerControl player = new MediaPlayerControl() {
        // A fixed duration of 600000 ms, ten minutes, which the seek mapping in the first test
        // scales against.
        public int getDuration() { return 600000; }
        public void seekTo(int position, boolean fromUser) { calls.add("seek " + position); }
        public void start(boolean fromUser, int lightFlag) { calls.add("start"); }
        public void pause(boolean fromUser) { calls.add("pause"); }
        public void setFullscreen(boolean fullscreen) { }
        public boolean isFullscreen() { return false; }
        public void setMute(boolean mute, boolean fromUser) { calls.add("mute " + mute); }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new SimpleControlPanel(activity);
        seekBar = new PanelSeekBar(activity);
        current = new TimeTextItem(activity);
        // Only the total-time item gets timeTextType and panelItemVisibility attributes;
        // itemsShowPerPanelStatus checks their effect.
        total = new TimeTextItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.timeTextType, "411").addAttribute(R.attr.panelItemVisibility, "11101").build());
        play = new PlayControlItem(activity);
        volume = new VolumnItem(activity, null);
        panel.addView(seekBar);
        panel.addView(current);
        panel.addView(total);
        panel.addView(play);
        panel.addView(volume);
        // Called directly because the panel is not inflated from XML; the items are added first,
        // as inflation would, and the player is attached afterwards.
        panel.onFinishInflate();
        panel.setMediaPlayerControl(player);
        activity.setContentView(panel);
    }

    @Test
    public void seekBarAndTimesFollowThePlayer() {
        panel.setVideoDuration(600000);
        // 600000 ms formats as 10:00.
        assertEquals("10:00", total.getText().toString());
        panel.onStartTrackingTouch(seekBar);
        seekBar.setProgress(250);
        // Progress 250 shows 02:30, that is 150000 ms, which fits a bar scale of 1000: 250 / 1000
        // × 600000; while tracking, only the text moves and the player is not called.
        panel.onProgressChanged(seekBar, 250, true);
        assertEquals("02:30", current.getText().toString());
        assertTrue(calls.isEmpty());
        panel.onStopTrackingTouch(seekBar);
        // The seek is issued only once tracking stops.
        assertEquals("[seek 150000]", calls.toString());
    }

    @Test
    public void toggleItemsDriveThePlayer() {
        play.performClick();
        play.performClick();
        volume.performClick();
        // The first click pauses, the second starts again, and the volume item mutes.
        assertEquals("[pause, start, mute true]", calls.toString());
    }

    @Test
    public void lightGoesOffAfterTheDelayOnlyWhenEnabled() {
        panel.scheduleAutoLightOff();
        // Without enabling, four seconds pass and the panel is still IDLE; after
        // setAutoOffLightEnabled(true) the same wait turns the light off.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(SimpleControlPanel.PanelStatus.IDLE, panel.getPanelStatus());
        panel.setAutoOffLightEnabled(true);
        panel.scheduleAutoLightOff();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(SimpleControlPanel.PanelStatus.LIGHT_OFF, panel.getPanelStatus());
    }

    @Test
    public void itemsShowPerPanelStatus() {
        // VISIBLE at first, GONE once the light is off, VISIBLE again at END_OF_PLAY.
        assertEquals(View.VISIBLE, total.getVisibility());
        panel.turnLightOff();
        assertEquals(SimpleControlPanel.PanelStatus.LIGHT_OFF, panel.getPanelStatus());
        assertEquals(View.GONE, total.getVisibility());
        panel.setPanelStatus(SimpleControlPanel.PanelStatus.END_OF_PLAY);
        assertEquals(View.VISIBLE, total.getVisibility());
    }
}
