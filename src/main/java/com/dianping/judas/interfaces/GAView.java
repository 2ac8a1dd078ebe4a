package com.dianping.judas.interfaces;

import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * A view that reports user events: its element name (GA string), its business info, and the
 * event data for each kind of event.
 */
public interface GAView {
    EventInfo getEventInfo(EventType eventType);

    String getGAString();

    GAUserInfo getGAUserInfo();

    enum EventType {
        CLICK, VIEW
    }
}
