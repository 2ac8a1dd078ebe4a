package com.meituan.android.common.analyse.mtanalyse;

import android.app.Activity;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

/** Told when the app starts (first screen) and quits (last screen). */
public interface StartQuitEventListener {
    void onStart(Event event, Activity activity);

    void onQuit(Event event, Activity activity);
}
