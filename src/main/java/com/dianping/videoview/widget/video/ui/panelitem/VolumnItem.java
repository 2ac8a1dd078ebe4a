/*
 * A two-state image toggle for sound: status 0 mutes the panel's player and any other status
 * unmutes it, both with true as the second argument. Afterwards the auto light-off timer is
 * restarted. Its type defaults to 230.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class VolumnItem extends ToggleImageItem {
    public VolumnItem(Context context) {
        super(context);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumnItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        return state.type == -1 ? 230 : super.getType();
    }

    @Override
    protected void notifyStatusChanged(int status) {
        super.notifyStatusChanged(status);
        if (state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null) {
            state.controlPanel.getMediaPlayerControl().setMute(status == 0, true);
            state.controlPanel.scheduleAutoLightOff();
        }
    }
}
