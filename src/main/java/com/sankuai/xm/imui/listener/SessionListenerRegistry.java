/*
 * Singleton fan-out of the IM client's session changes to listeners stored by key. register and
 * unregister are synchronized, so the subscription on channel -1 is added exactly when the map
 * turns non-empty and removed when it turns empty. The callbacks iterate the concurrent map
 * without the lock.
 */
package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.entry.Session;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session list listeners by key. While at least one is registered, the registry follows the
 * IM client's session changes (all channels) and hands them on.
 */
public class SessionListenerRegistry implements IMClient.SessionChangeListener {
    private static final SessionListenerRegistry INSTANCE = new SessionListenerRegistry();
    private final Map<String, SessionChangeListener> listeners = new ConcurrentHashMap<>();

    public static SessionListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, SessionChangeListener listener) {
        if (listeners.isEmpty()) {
            IMClient.getInstance().addSessionChangeListener((short) -1, this);
        }
        // A second register with the same key replaces that listener.
        listeners.put(key, listener);
    }

    public synchronized void unregister(String key) {
        // Unregistering an unknown key leaves the subscription alone.
        if (listeners.remove(key) != null && listeners.isEmpty()) {
            IMClient.getInstance().removeSessionChangeListener((short) -1, this);
        }
    }

    @Override
    public void onSessionChanged(List<Session> sessions) {
        for (SessionChangeListener listener : listeners.values()) {
            // The client's change callback arrives here as onSessionListChange.
            listener.onSessionListChange(sessions);
        }
    }

    @Override
    public void onSessionDeleted(List<Session> sessions) {
        for (SessionChangeListener listener : listeners.values()) {
            listener.onSessionDeleted(sessions);
        }
    }
}
