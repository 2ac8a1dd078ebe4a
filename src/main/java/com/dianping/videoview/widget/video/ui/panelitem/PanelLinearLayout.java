/*
 * A LinearLayout that acts as one panel item, so a group of views can be shown or hidden together
 * per panel status. It uses the same PanelItemState tables as the single items. Its type is fixed
 * at 1000 whatever the layout attributes say.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelLinearLayout extends LinearLayout implements PanelItem{

    /**
     * Only the visibility attributes are read from layout; no type attribute is loaded.
     */
    protected PanelItemState itemState = new PanelItemState(1000);

    public PanelLinearLayout(Context context) {
        this(context, null);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemState.loadAttributes(context, attrs);
    }

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        // The player's fullscreen flag chooses the playing table; without a panel or player the
        // idle table is used.
        updateVisibility(status, itemState.controlPanel != null && itemState.controlPanel.getMediaPlayerControl() != null ? itemState.controlPanel.getMediaPlayerControl().isFullscreen() : false);
    }

    public void updateVisibility(SimpleControlPanel.PanelStatus status, boolean isplaying) {
        setVisibility(isplaying ? (itemState.playingVisibility[status.ordinal()] ? View.VISIBLE : View.GONE) : (itemState.idleVisibility[status.ordinal()] ? View.VISIBLE : View.GONE));
    }

    public void setPanelItemVisibility(String visibility) {
        // Same string for both tables, so the flag passed to updateVisibility does not change the
        // result.
        itemState.applyVisibility(visibility, visibility);
        if (itemState.controlPanel != null) {
            updateVisibility(itemState.controlPanel.getPanelStatus(), itemState.controlPanel.isHidden());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        itemState.controlPanel = controlPanel;
    }
}
