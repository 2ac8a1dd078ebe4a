/*
 * A two-state image button for the control panel. Each tap flips currentStatus between 0 and 1,
 * swaps to the matching image and then calls notifyStatusChanged, which subclasses override to act
 * on the player after the listener has been told. Visibility per panel status comes from its
 * PanelItemState the same way as the other items, and getType falls back to 200.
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

public abstract class ToggleImageItem extends ImageView implements View.OnClickListener, PanelItem {
    protected PanelItemState state;

    // index 0: negative image, index 1: positive image
    protected int[] imageResIds;
    /**
     * Used directly as an index into imageResIds, so it must be 0 or 1.
     */
    protected int currentStatus;
    private OnStatusChangedListener statusListener;

    public ToggleImageItem(Context context) {
        // Reads no attributes and sets no image or click listener; type, currentStatus and both
        // image ids stay 0.
        super(context, null, 0);
        imageResIds = new int[2];
        state = new PanelItemState();
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.state = new PanelItemState();
        this.imageResIds = new int[2];
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageItem);
        imageResIds[0] = a.getResourceId(R.styleable.ToggleImageItem_srcNegative, 0);
        imageResIds[1] = a.getResourceId(R.styleable.ToggleImageItem_srcPositive, 0);
        // Starts in status 1, the positive image, unless defaultStatus says otherwise.
        currentStatus = a.getInteger(R.styleable.ToggleImageItem_defaultStatus, 1);
        state.type = a.getInteger(R.styleable.ToggleImageItem_panelItemType, -1);
        a.recycle();

        state.loadAttributes(context, attrs);

        setImageResource(imageResIds[currentStatus]);
        // This is the plain View setter, so a later call with another listener replaces the
        // toggling in onClick.
        setOnClickListener(this);
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        updateVisibility(status, state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null ? state.controlPanel.getMediaPlayerControl().isFullscreen() : false);
    }

    public void updateVisibility(SimpleControlPanel.PanelStatus status, boolean isplaying) {
        setVisibility(isplaying ? (state.playingVisibility[status.ordinal()] ? View.VISIBLE : View.GONE) : (state.idleVisibility[status.ordinal()] ? View.VISIBLE : View.GONE));
    }

    public void setPanelItemVisibility(String visibility) {
        state.applyVisibility(visibility, visibility);
        if (state.controlPanel != null) {
            updateVisibility(state.controlPanel.getPanelStatus(), state.controlPanel.isHidden());
        }
    }

    @Override
    public int getType() {
        return state.type == -1 ? 200 : state.type;
    }

    @Override
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        state.controlPanel = controlPanel;
    }

    @Override
    public void onClick(View v) {
        if (state.controlPanel != null) {
            // Stops the auto light-off while the user interacts; FullscreenItem and VolumnItem
            // schedule it again in notifyStatusChanged.
            state.controlPanel.cancelAutoLightOff();
        }
        // 1 becomes 0 and anything else becomes 1.
        int status = currentStatus == 1 ? 0 : 1;
        if (status != currentStatus) {
            setCurrentStatus(status);
            notifyStatusChanged(currentStatus);
        }
    }

    /**
     * Changes the image but calls no listener and no player method, unlike a tap.
     */
    public void setCurrentStatus(int status) {
        currentStatus = status;
        setImageResource(imageResIds[currentStatus]);
    }

    /**
     * Subclasses call this through super first, so the listener hears the new status before the
     * player is changed.
     */
    protected void notifyStatusChanged(int status) {
        if (statusListener != null) {
            statusListener.onStatusChanged(this, status);
        }
    }

    public void setOnStatusChangedListener(OnStatusChangedListener l) {
        statusListener = l;
    }

    public OnStatusChangedListener getOnStatusChangedListener() {
        return statusListener;
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(ToggleImageItem item, int status);
    }
}
