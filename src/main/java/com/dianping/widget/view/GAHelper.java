package com.dianping.widget.view;

import android.util.Log;
import android.view.View;

import com.dianping.judas.interfaces.GAView;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

/**
 * Sends a view's user events: the view's own event data with the event name and action, written
 * to the event log.
 */
public class GAHelper {
    private static final GAHelper INSTANCE = new GAHelper();

    public static GAHelper getInstance() {
        return INSTANCE;
    }

    public void sendEvent(View view, String action, EventName name) {
        if (!(view instanceof GAView)) {
            return;
        }
        EventInfo info = ((GAView) view).getEventInfo("click".equals(action) ? GAView.EventType.CLICK : GAView.EventType.VIEW);
        if (info == null) {
            return;
        }
        info.nm = name;
        info.val_act = action;
        info.tm = System.currentTimeMillis();
        Log.i("GAHelper", info.toJson().toString());
    }
}
