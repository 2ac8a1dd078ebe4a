/*
 * An image view used as a control-panel item: it reads its item type from XML and keeps the owning
 * panel once setControlPanelParent is called. It shows or hides itself by looking up the panel's
 * status in one of two boolean tables in its PanelItemState. Both panel status changes and
 * explicit visibility strings lead into updateVisibility.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class ImageItem extends ImageView implements PanelItem{

    /**
     * Holds the type, the panel reference and the visibility tables; subclasses read and change it
     * directly.
     */
    protected PanelItemState state = new PanelItemState();
    public ImageItem(Context context) {
        this(context, null);
    }

    public ImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelImageItem);
        // -1 marks that no type was set in XML, which getType turns into a default.
        state.type = a.getInt(R.styleable.PanelImageItem_panelItemType, -1);
        a.recycle();
        state.loadAttributes(context, attrs);
    }

    @Override
    public int getType() {
        // For example, an item with no panelItemType attribute reports 100.
        return state.type == -1 ? 100 : state.type;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        // oldStatus is not used; without a panel or player control the second argument is false,
        // so the idle table decides.
        updateVisibility(status, state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null ? state.controlPanel.getMediaPlayerControl().isFullscreen() : false);
    }

    public void setPanelItemVisibility(String visibility) {
        // The same string goes in as both arguments; the view changes at once only if a panel is
        // already attached.
        state.applyVisibility(visibility, visibility);
        if (state.controlPanel != null) {
            updateVisibility(state.controlPanel.getPanelStatus(), state.controlPanel.getMediaPlayerControl() != null ? state.controlPanel.getMediaPlayerControl().isFullscreen() : false);
        }
    }

    public void updateVisibility(SimpleControlPanel.PanelStatus status, boolean isplaying) {
        // True selects playingVisibility; each table is indexed by the PanelStatus ordinal, and
        // false entries give GONE rather than INVISIBLE.
        setVisibility(isplaying ? (state.playingVisibility[status.ordinal()] ? View.VISIBLE : View.GONE) : (state.idleVisibility[status.ordinal()] ? View.VISIBLE : View.GONE));
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        state.controlPanel = controlPanel;
    }
}
