/*
 * Process-wide singleton that keeps weak references to view controller listeners, so registering
 * does not keep a listener alive. Both add and remove do nothing unless enabled is true, and it
 * starts false.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.picassocontroller.vc.PicassoVcListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugListenerRegistry {

    private boolean enabled = false;

    /**
     * Entries whose listener has been collected are skipped during lookups but stay in the list.
     */
    private List<WeakReference<PicassoVcListener>> listeners = new ArrayList<WeakReference<PicassoVcListener>>();

    private DebugListenerRegistry() {
    }

    public static DebugListenerRegistry getInstance() {
        return Holder.instance;
    }

    public void addListener(PicassoVcListener listener) {
        if (!enabled) return;
        // Matching is by identity, so the same listener object is stored at most once.
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<PicassoVcListener> ref = listeners.get(i);
            if (ref != null && ref.get() != null) {
                PicassoVcListener l = ref.get();
                //已存在则不添加
                if (l == listener) return;
            }
        }
        listeners.add(new WeakReference<PicassoVcListener>(listener));
    }

    public void removeListener(PicassoVcListener listener) {
        if (!enabled) return;
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<PicassoVcListener> ref = listeners.get(i);
            if (ref != null && ref.get() != null) {
                PicassoVcListener l = ref.get();
                //存在则移除
                if (l == listener) {
                    // Returning right after removing at index i avoids walking over the shifted
                    // elements.
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static final class Holder {
        private static final DebugListenerRegistry instance = new DebugListenerRegistry();
    }
}
