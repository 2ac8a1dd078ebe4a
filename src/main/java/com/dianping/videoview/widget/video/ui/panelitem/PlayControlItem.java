/*
 * A toggle item that drives playback: each toggle change is first passed up to the parent class,
 * then turned into a start or pause call on the panel's media player control. The light flag
 * passed to start comes from the lightFlagWhenPlay attribute or setDefaultLightFlag.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;

public class PlayControlItem extends ToggleImageItem {
    /**
     * Defaults to 2 when the attribute is missing.
     */
    private int defaultLightFlag = 2;

    public PlayControlItem(Context context) {
        this(context, null, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PlayControlItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayControlItem);
        defaultLightFlag = a.getInt(R.styleable.PlayControlItem_lightFlagWhenPlay, 2);
        a.recycle();
    }

    @Override
    public int getType() {
        // Reports 210 when no XML type is set; otherwise the parent class decides.
        return state.type == -1 ? 210 : super.getType();
    }

    @Override
    protected void notifyStatusChanged(int status) {
        // The parent is told first; the player call is skipped without a panel or player control.
        super.notifyStatusChanged(status);
        if (state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null) {
            // Only status 1 starts playback; every other value pauses it.
            if (status == 1) {
                state.controlPanel.getMediaPlayerControl().start(true, defaultLightFlag);
            } else {
                state.controlPanel.getMediaPlayerControl().pause(true);
            }
        }
    }

    public void setDefaultLightFlag(int lightflag) {
        defaultLightFlag = lightflag;
    }
}
