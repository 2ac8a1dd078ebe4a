/*
 * Routes appear and disappear events to one listener per view id through a lazily created
 * singleton. Callers register a listener under a view id, and notifyAppear or notifyDisappear
 * later looks that id up and calls the matching method. The map holds listeners only through weak
 * references, so a listener that nothing else references may be collected, and notifications for
 * its id then do nothing.
 */
package com.dianping.picassocommonmodules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.picassocontroller.vc.PicassoVcListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/** view 事件派发中心，用于通知 View 的 appear 和 disappear 事件
* */
public class ViewEventDispatcher {
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile ViewEventDispatcher instance = null;

    /**
     * Keyed by view id. The weak values mean that registering a listener does not keep it alive.
     */
    private HashMap<String, WeakReference<ViewEventListener>> listeners;

    private ViewEventDispatcher() {
        listeners = new HashMap<>();
    }

    public static ViewEventDispatcher getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (ViewEventDispatcher.class) {
                if (instance == null) {
                    instance = new ViewEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 注册 viewId 的 View 的事件监听，同一 viewId 后注册的替换先注册的
     * */
    public void registerListener(@NonNull String viewId, ViewEventListener listener) {
        listeners.put(viewId, new WeakReference<>(listener));
    }

    /**
     * 通知 viewId 的 View 的 appear 事件
     * */
    public void notifyAppear(@NonNull String viewId, PicassoVcListener vc, JSONObject params) {
        // An empty or null id returns at once. An unknown id or a collected listener is skipped
        // without any error.
        if (TextUtils.isEmpty(viewId)) return;
        WeakReference<ViewEventListener> referenceListener = listeners.get(viewId);
        if (referenceListener != null) {
            ViewEventListener listener = referenceListener.get();
            if (listener != null) {
                listener.onAppear(vc, params);
            }
        }
    }

    /**
     * 通知 viewId 的 View 的 disappear 事件
     * */
    public void notifyDisappear(@NonNull String viewId, PicassoVcListener vc, JSONObject params) {
        if (TextUtils.isEmpty(viewId)) return;
        WeakReference<ViewEventListener> referenceListener = listeners.get(viewId);
        if (referenceListener != null) {
            ViewEventListener listener = referenceListener.get();
            if (listener != null) {
                listener.onDisappear(vc, params);
            }
        }
    }

    public interface ViewEventListener {
        void onAppear(PicassoVcListener vc, JSONObject params);
        void onDisappear(PicassoVcListener vc, JSONObject params);
    }
}
