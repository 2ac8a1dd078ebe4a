/*
 * Holds the data every panel item shares: a type code, the parent control panel, and two
 * visibility tables indexed by PanelStatus ordinal. Items fill the tables from layout attributes
 * through loadAttributes, or from a string through applyVisibility. They later index the tables
 * with the current status to choose VISIBLE or GONE.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelItemState {

    public int type;

    public boolean[] idleVisibility;
    public boolean[] playingVisibility;

    public SimpleControlPanel controlPanel;

    public PanelItemState() {
        // Sized to the status count so any status ordinal is a valid index; entries stay false
        // until a parse runs.
        idleVisibility = new boolean[SimpleControlPanel.PanelStatus.values().length];
        playingVisibility = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public PanelItemState(int t) {
        type = t;
        idleVisibility = new boolean[SimpleControlPanel.PanelStatus.values().length];
        playingVisibility = new boolean[SimpleControlPanel.PanelStatus.values().length];
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        // With a null context nothing is parsed and both tables stay all false.
        if (context != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelItemAttributes);
            try {
                String visibilityIdle = a.getString(R.styleable.PanelItemAttributes_panelItemVisibility);
                // Without the fullscreen attribute the playing table copies the idle string.
                String visibilityPlaying = a.hasValue(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen) ? a.getString(R.styleable.PanelItemAttributes_panelItemVisibilityFullscreen) : visibilityIdle;

                applyVisibility(visibilityIdle, visibilityPlaying);
            } finally {
                a.recycle();
            }
        }
    }

    public void applyVisibility(String visibilityIdle, String visibilityPlaying) {
        parseVisibility(visibilityIdle, idleVisibility);
        parseVisibility(visibilityPlaying, playingVisibility);
    }

    // One character per panel status, '1' meaning visible; statuses not covered by the string stay visible.
    private static void parseVisibility(String visibilityString, boolean[] visibilities) {
        // Example: "01" hides the item in the first status and shows it in the second. A null or
        // empty string leaves every status visible, and characters past the status count are
        // ignored.
        int i = 0;
        for (; visibilityString != null && i < visibilityString.length() && i < visibilities.length; i++) {
            visibilities[i] = visibilityString.charAt(i) == '1';
        }
        for (; i < SimpleControlPanel.PanelStatus.values().length; i++) {
            visibilities[i] = true;
        }
    }
}
