package com.dianping.judas;

import com.dianping.judas.interfaces.GAView;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * The event data of a GAView: its element name and business info, built into an EventInfo per
 * event (element_id = the GA string, event_type = click/view, val_lab = the business fields).
 */
public class GADelegate {
    private final GAView view;
    private GAUserInfo userInfo;
    private String gaString;

    public GADelegate(GAView view, GAUserInfo userInfo) {
        this.view = view;
        this.userInfo = userInfo;
    }

    public void setGAString(String name) {
        gaString = name;
    }

    public String getGAString() {
        return gaString;
    }

    public GAUserInfo getGAUserInfo() {
        return userInfo;
    }

    public EventInfo getEventInfo(GAView.EventType eventType) {
        EventInfo info = new EventInfo();
        info.element_id = gaString;
        info.event_type = eventType == GAView.EventType.CLICK ? "click" : "view";
        info.val_lab = userInfo != null ? userInfo.toMap() : null;
        return info;
    }
}
