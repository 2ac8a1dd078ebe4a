/*
 * Keeps process-wide registries, keyed by session id, of session message listeners, session
 * callbacks, session entry listeners, message listeners and vCard listeners, behind a lazily
 * created singleton. Register and remove methods skip empty session ids. Every public instance
 * method is synchronized on the one instance. Most getters hand back copies, but the message and
 * vCard maps are returned as they are.
 */
package com.sankuai.xm.imui.listener;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.vcard.VCardListener;
import com.sankuai.xm.imui.session.listener.SessionEntryListener;
import com.sankuai.xm.imui.session.listener.SessionMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly built instance
     * to another thread.
     */
    private static volatile ListenerRegistry instance;
    /**
     * Each value is a plain ArrayList, changed only inside synchronized methods, so its contents
     * are guarded by the instance lock rather than by the concurrent map.
     */
    private ConcurrentHashMap<String, List<SessionMessageListener>> sessionListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SessionCallback> sessionCallbacks = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MessageListener> messageListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SessionEntryListener> sessionEntryListeners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, VCardListener> vcardListeners = new ConcurrentHashMap<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * An empty id is ignored. The listener is appended without a duplicate check, so adding it
     * twice stores it twice.
     */
    public synchronized void addSessionListener(String sessionId, SessionMessageListener listener) {
        if (!TextUtils.isEmpty(sessionId)) {
            List<SessionMessageListener> list = sessionListeners.get(sessionId);
            if (list == null) {
                list = new ArrayList<>();
                sessionListeners.put(sessionId, list);
            }
            list.add(listener);
        }
    }

    /**
     * A null listener drops every listener for the session. Otherwise one entry is removed, and an
     * emptied list is removed with its key, so the map holds no empty lists.
     */
    public synchronized void removeSessionListener(String sessionId, SessionMessageListener listener) {
        if (!TextUtils.isEmpty(sessionId)) {
            if (listener == null) {
                sessionListeners.remove(sessionId);
            } else {
                List<SessionMessageListener> list = sessionListeners.get(sessionId);
                if (list != null) {
                    list.remove(listener);
                    if (list.size() == 0) {
                        sessionListeners.remove(sessionId);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh list, so callers can iterate it after the lock is released. For session "a"
     * holding [L1] and the global key holding [G1], the result is [L1, G1]: session listeners
     * first, then global ones.
     */
    public synchronized List<SessionMessageListener> getSessionListeners(String sessionId) {
        ArrayList result = new ArrayList<SessionMessageListener>();

        List<SessionMessageListener> list = sessionListeners.get(sessionId);
        if (!CollectionUtils2.isEmpty(list)) {
            result.addAll(list);
        }

        list = sessionListeners.get("IMUI_GLOBAL_KEY");
        if (!CollectionUtils2.isEmpty(list)) {
            result.addAll(list);
        }

        return result;
    }

    public synchronized void registerSessionCallback(String sessionId, SessionCallback callback) {
        if (!TextUtils.isEmpty(sessionId)) {
            sessionCallbacks.put(sessionId, callback);
        }
    }

    public synchronized void unregisterSessionCallback(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            sessionCallbacks.remove(sessionId);
        }
    }

    /**
     * Returns a snapshot copy, so later registrations do not show up in it.
     */
    public synchronized Map<String, SessionCallback> getSessionCallbacks() {
        Map<String, SessionCallback> map = new HashMap<>();
        map.putAll(sessionCallbacks);
        return map;
    }

    public synchronized void registerMessageListener(String sessionId, SessionEntryListener listener) {
        if (!TextUtils.isEmpty(sessionId)) {
            sessionEntryListeners.put(sessionId, listener);
        }
    }

    /**
     * Returns the listener that was removed, or null when the id is empty or was not registered.
     */
    public synchronized SessionEntryListener removeSessionEntryListener(String sessionId) {
        if (!TextUtils.isEmpty(sessionId)) {
            return sessionEntryListeners.remove(sessionId);
        }
        return null;
    }

    public synchronized SessionEntryListener getSessionEntryListener(String sessionId) {
        if (!TextUtils.isEmpty(sessionId) && sessionEntryListeners.containsKey(sessionId)) {
            return sessionEntryListeners.get(sessionId);
        }
        return null;
    }

    /**
     * Returns the registry's own map, not a copy, so callers' puts and removes change the registry
     * directly.
     */
    public synchronized ConcurrentHashMap<String, MessageListener> getMessageListeners() {
        return messageListeners;
    }

    public synchronized ConcurrentHashMap<String, VCardListener> getVcardListeners() {
        return vcardListeners;
    }

}
