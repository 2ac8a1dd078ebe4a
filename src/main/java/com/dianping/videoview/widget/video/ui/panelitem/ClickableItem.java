/*
 * An image panel item that always keeps itself as the view's real click listener and relays taps
 * to a separately stored listener. Subclasses can therefore act on a tap in onClick before the
 * caller's listener runs.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ClickableItem extends ImageItem implements View.OnClickListener {
    private OnClickListener clickListener;

    public ClickableItem(Context context) {
        this(context, null);
    }

    public ClickableItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(this);
    }

    @Override
    public int getType() {
        // Falls back to 110 only when no panelItemType attribute was given.
        return state.type == -1 ? 110 : super.getType();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }
}
