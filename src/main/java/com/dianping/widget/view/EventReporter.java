package com.dianping.widget.view;

import android.content.Context;
import android.util.Log;

/**
 * Sends view and tap events of a group. Stand-in for the analytics service, which cannot be
 * reached here: each event is written to the event log (tag "EventReporter").
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String group, EventInfo info, String action) {
        Log.i("EventReporter", group + "\t" + action + "\t" + info.title + "\t" + info.index + "\t" + info.customInfo);
    }
}
