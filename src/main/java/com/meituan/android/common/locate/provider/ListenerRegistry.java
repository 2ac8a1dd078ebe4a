/*
 * Process-wide singleton holding a list of listeners that each receive a status string and a
 * timestamp when notifyListeners is called.
 */
package com.meituan.android.common.locate.provider;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private List<Listener> listeners;

    private static ListenerRegistry instance = null;

    private ListenerRegistry() {
        listeners = new ArrayList<>();
    }

    public static synchronized ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    public interface Listener{
        void onEvent(String status, long timeStamp);
    }

    /**
     * Passes the status and time stamp to every registered listener.
     */
    public void notifyListeners(final String status, final long timeStamp) {
        // With no listeners the call simply returns.
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // Listeners run synchronously on the caller's thread, in list order.
        for (Listener listener : listeners) {
            listener.onEvent(status, timeStamp);
        }
    }
}
