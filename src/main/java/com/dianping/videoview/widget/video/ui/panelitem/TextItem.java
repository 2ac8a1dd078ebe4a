/*
 * A text view that joins the control panel; its type comes from panelItemType, falling back to
 * 400. Its visibility follows the current panel status through the tables in its PanelItemState.
 * The panel wires it up with setControlPanelParent and then calls onPanelStatusChanged on each
 * change. TimeTextItem builds on it to show times.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class TextItem extends TextView implements PanelItem {

    protected PanelItemState state = new PanelItemState();
    public TextItem(Context context) {
        this(context, null);
    }

    public TextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextItem(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelTextItem);
        // -1 means unset and makes getType return 400.
        state.type = a.getInt(R.styleable.PanelTextItem_panelItemType, -1);
        a.recycle();
        state.loadAttributes(context, attrs);
    }

    @Override
    public int getType() {
        return state.type == -1 ? 400 : state.type;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        // A fullscreen player selects the playing table; with no panel or player the idle table
        // decides.
        updateVisibility(status, state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null ? state.controlPanel.getMediaPlayerControl().isFullscreen() : false);
    }

    public void updateVisibility(SimpleControlPanel.PanelStatus status, boolean isplaying) {
        // status.ordinal() indexes tables sized to the status count in PanelItemState.
        setVisibility(isplaying ? (state.playingVisibility[status.ordinal()] ? View.VISIBLE : View.GONE) : (state.idleVisibility[status.ordinal()] ? View.VISIBLE : View.GONE));
    }

    public void setPanelItemVisibility(String visibility) {
        // One string fills both tables, so which table updateVisibility reads makes no difference
        // afterwards.
        state.applyVisibility(visibility, visibility);
        if (state.controlPanel != null) {
            updateVisibility(state.controlPanel.getPanelStatus(), state.controlPanel.isHidden());
        }
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        state.controlPanel = controlPanel;
    }
}
