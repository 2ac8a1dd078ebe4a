package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dianping.judas.GADelegate;
import com.dianping.judas.interfaces.GAView;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * FrameLayout that reports user events like the other GA views: its GA string names the element
 * and gaUserInfo carries the business fields sent with each event.
 */
public class NovaFrameLayout extends FrameLayout implements GAView {
    public GAUserInfo gaUserInfo = new GAUserInfo();
    private final GADelegate judas = new GADelegate(this, gaUserInfo);

    public NovaFrameLayout(Context context) {
        super(context);
    }

    public NovaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGAString(String gaString) {
        judas.setGAString(gaString);
    }

    @Override
    public String getGAString() {
        return judas.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return judas.getGAUserInfo();
    }

    @Override
    public EventInfo getEventInfo(EventType eventType) {
        return judas.getEventInfo(eventType);
    }
}
