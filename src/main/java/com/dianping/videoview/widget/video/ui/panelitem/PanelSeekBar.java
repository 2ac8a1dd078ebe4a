/*
 * A seek bar that joins the control panel like the other items and can be made read-only. Its type
 * comes from seekBarType with 300 as default; type 310 starts non-seekable, and touch input is
 * dropped while seekable is false. On each panel status change it updates visibility from its
 * PanelItemState and clears progress on IDLE. It also redraws the thumb at its intrinsic size
 * whenever its drawable state changes.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

public class PanelSeekBar extends AppCompatSeekBar implements PanelItem {

    protected boolean seekable = true;

    /**
     * The 2000 passed here is replaced in the constructor, since reading seekBarType always yields
     * a value, at least the 300 default.
     */
    protected PanelItemState state = new PanelItemState(2000);

    public PanelSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PanelSeekBar);
        state.type = a.getInt(R.styleable.PanelSeekBar_seekBarType, 300);
        a.recycle();
        // type 310 is not seekable
        seekable = state.type != 310;
        state.loadAttributes(context, attrs);
    }

    /**
     * Overrides the 310 rule at any time; it affects only touch handling, not progress set from
     * code.
     */
    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public boolean isSeekable() {
        return seekable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not seekable means the bar never consumes the touch, so dragging
        // cannot move progress.
        return seekable && super.onTouchEvent(event);
    }

    @Override
    public int getType() {
        return state.type;
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        updateVisibility(status, state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null ? state.controlPanel.getMediaPlayerControl().isFullscreen() : false);
        if (status == SimpleControlPanel.PanelStatus.IDLE) {
            setProgress(0);
        }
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
    public void setControlPanelParent(SimpleControlPanel controlPanel) {
        state.controlPanel = controlPanel;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable thumb = getThumb();
        if (thumb != null && thumb.isStateful()) {
            Rect rect = thumb.getBounds();
            // Centres a thumb of intrinsic size on the centre of its current bounds. For example,
            // bounds (10,20,50,60) with a 30x30 thumb give centre (30,40) and new bounds
            // (15,25,45,55).
            int x = ((rect.left + rect.right) >> 1) - (thumb.getIntrinsicWidth() >> 1);
            int y = ((rect.top + rect.bottom) >> 1) - (thumb.getIntrinsicHeight() >> 1);
            thumb.setBounds(new Rect(x, y, x + thumb.getIntrinsicWidth(), y + thumb.getIntrinsicHeight()));
        }
    }
}
