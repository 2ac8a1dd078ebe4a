package com.meituan.android.common.analyse.mtanalyse;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Told of each logged event. */
public interface EventListener {
    void onEventLogged(Event event);
}
