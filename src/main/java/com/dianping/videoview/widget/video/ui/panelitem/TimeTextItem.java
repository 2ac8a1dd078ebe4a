/*
 * A time label that formats milliseconds as mm:ss. It shows the current position (type 410, the
 * default), the total length (411) or the remaining time with a leading minus (412). When the
 * panel goes idle, every type but 411 resets to 00:00, while the total label keeps its text.
 */
package com.dianping.videoview.widget.video.ui.panelitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.imagemanager.videoview.R;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;

import java.util.Locale;

public class TimeTextItem extends TextItem{

    public TimeTextItem(Context context) {
        this(context, null);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeTextItem(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeTextItem);
        // Replaces the type read by TextItem; it defaults to 410, so getType's 400 fallback is
        // reached only if the attribute gives -1.
        state.type = a.getInt(R.styleable.TimeTextItem_timeTextType, 410);
        a.recycle();
    }

    @Override
    public void onPanelStatusChanged(SimpleControlPanel.PanelStatus status, SimpleControlPanel.PanelStatus oldStatus) {
        super.onPanelStatusChanged(status, oldStatus);
        if (status == SimpleControlPanel.PanelStatus.IDLE) {
            if (state.type != 411) {
                setText(formatTime(0));
            }
        }
    }

    private static String formatTime(long time) {
        if (time < 0) {
            time = 0;
        }
        // Adding 500 rounds to the nearest second: 59500 ms becomes 60 s and shows 01:00. Minutes
        // are not capped at 60, so 3600000 ms shows 60:00.
        final long timeSeconds = (time + 500) / 1000;
        final long second = timeSeconds % 60;
        final long minute = timeSeconds / 60;

        return String.format(Locale.ENGLISH, "%02d:%02d", minute, second);
    }

    /**
     * Shows the current, remaining or total time, depending on the item type.
     */
    public void updateText(int currentTime, int totalTime) {
        String str = "";
        if (state.type == 410) {
            str = formatTime(currentTime);
        } else if (state.type == 412) {
            // For example, total 90000 and current 30000 give -01:00; any type other than 410, 411
            // and 412 gets an empty string.
            str = "-" + formatTime(totalTime - currentTime);
        } else if (state.type == 411) {
            str = formatTime(totalTime);
        }
        setText(str);
    }
}
