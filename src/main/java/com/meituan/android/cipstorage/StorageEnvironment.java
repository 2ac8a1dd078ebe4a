package com.meituan.android.cipstorage;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/** The app context of the storage and the parties that keep storage open in this process. */
class StorageEnvironment {

    static volatile Context context;

    private static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    interface Listener {
    }

    static void init(Context context) {
        if (context != null) {
            StorageEnvironment.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static void register(Listener listener) {
        listeners.addIfAbsent(listener);
    }
}
