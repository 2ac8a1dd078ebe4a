/*
 * A two-state image toggle whose flip switches the panel's player in or out of fullscreen: status
 * 1 requests fullscreen and any other status leaves it, then the panel's auto light-off timer is
 * restarted.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FullscreenItem extends ToggleImageItem {
    public FullscreenItem(Context context) {
        super(context);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getType() {
        return state.type == -1 ? 220 : super.getType();
    }

    @Override
    protected void notifyStatusChanged(int status) {
        super.notifyStatusChanged(status);
        // Both the panel and its player are needed; without them only the status listener hears
        // the change.
        if (state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null) {
            state.controlPanel.getMediaPlayerControl().setFullscreen(status == 1);
            state.controlPanel.scheduleAutoLightOff();
        }
    }
}
