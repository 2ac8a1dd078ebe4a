/*
 * Keeps a weakly held set of listeners and, on onDestroy, calls each of them once and empties the
 * set; add and remove are synchronized on the manager.
 */
package com.dianping.imagemanager.utils.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The listeners of one Activity, told once when it is destroyed.
 */
public class LifecycleManager {
    /**
     * Backed by a WeakHashMap, so a listener that nothing else references drops out without being
     * removed.
     */
    private final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

    public synchronized void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    void onDestroy() {
        List<LifecycleListener> copy;
        synchronized (this) {
            // Listeners are copied and cleared under the lock but called outside it, so a listener
            // that calls addListener or removeListener during the loop does not touch the set
            // being iterated.
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (LifecycleListener listener : copy) {
            listener.onDestroy();
        }
    }

    public interface LifecycleListener {
        void onDestroy();
    }
}
