package com.dianping.picasso;

import com.dianping.picasso.model.PicassoModel;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Actions of views laid out without a live controller (a PicassoInput) go to the observer of
 * the PicassoView showing them.
 */
public class PicassoNotificationCenter {
    private static final Map<String, WeakReference<PicassoView>> views = new ConcurrentHashMap<>();

    static void register(String hostId, PicassoView view) {
        if (hostId != null) {
            views.put(hostId, new WeakReference<>(view));
        }
    }

    /** Returns false when no view of the node's layout has an observer. */
    public static boolean post(PicassoModel model, String action, JSONObject params) {
        WeakReference<PicassoView> ref = model.hostId == null ? null : views.get(model.hostId);
        PicassoView view = ref == null ? null : ref.get();
        NotificationListener listener = view == null ? null : view.getObserver();
        if (listener == null) {
            return false;
        }
        listener.notificationName(model.key, view.getPicassoId(), action, params == null ? null : params.toString());
        return true;
    }

    public interface NotificationListener {
        void notificationName(int key, String picassoId, String methodName, String param);
    }
}
