package com.dianping.videoview.widget.video.ui.panelitem;

import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

/**
 * A view of a control panel: its type code, the panel it belongs to, and its reaction to panel
 * status changes.
 */
public interface PanelItem extends SimpleControlPanel.PanelStatusListener {
    int getType();

    void setControlPanelParent(SimpleControlPanel controlPanel);
}
