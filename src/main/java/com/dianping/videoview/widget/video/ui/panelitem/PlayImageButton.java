/*
 * A clickable panel item that starts playback when tapped, passing a light flag read from XML or
 * set later through setDefaultLightFlag. It reports type 111 unless XML gives another type.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.imagemanager.videoview.R;

public class PlayImageButton extends ClickableItem implements View.OnClickListener {
    /**
     * Defaults to 1 when the attribute is missing, unlike the toggle item's 2.
     */
    private int defaultLightFlag = 1;

    public PlayImageButton(Context context) {
        this(context, null);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayImageButton);
        defaultLightFlag = a.getInt(R.styleable.PlayControlItem_lightFlagWhenPlay, 1);
        a.recycle();
    }

    @Override
    public int getType() {
        return state.type == -1 ? 111 : super.getType();
    }

    @Override
    public void onClick(View v) {
        // Start is skipped without a panel or player control, but the parent click handling still
        // runs afterwards.
        if (state.controlPanel != null && state.controlPanel.getMediaPlayerControl() != null) {
            state.controlPanel.getMediaPlayerControl().start(true, defaultLightFlag);
        }
        super.onClick(v);
    }

    public void setDefaultLightFlag(int lightflag) {
        defaultLightFlag = lightflag;
    }
}
