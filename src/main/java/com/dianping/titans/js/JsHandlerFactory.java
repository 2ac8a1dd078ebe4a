/*
 * Maps bridge method names to handler classes and tracks the hosts that receive publishes. For
 * each call, createJsHandler builds a fresh handler from the registered class, gives it the host
 * and fills its JsBean, so it is ready for exec. Hosts are held weakly, so registering one does
 * not keep it alive, and dead hosts are dropped when publish walks the list.
 */
package com.dianping.titans.js;

import android.text.TextUtils;

import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titans.js.jshandler.PostMessageJsHandler;
import com.dianping.titans.js.jshandler.PreloadPageJsHandler;
import com.dianping.titans.js.jshandler.PublishJsHandler;
import com.dianping.titans.js.jshandler.SubscribeJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundleJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundlesJsHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's registry: which handler runs each method, and the live hosts that hear
 * publishes.
 */
public final class JsHandlerFactory {

    /**
     * A concurrent map, so register may run while handlers are being created; registering a method
     * again replaces its class.
     */
    private static final Map<String, Class<? extends JsHandler>> sHandlers = new ConcurrentHashMap<>();
    /**
     * Guarded by synchronizing on the list itself.
     */
    private static final List<WeakReference<JsHost>> sHosts = new ArrayList<>();

    static {
        register("publish", PublishJsHandler.class);
        register("subscribe", SubscribeJsHandler.class);
        // subscribe and unsubscribe share one class; SubscribeJsHandler tells them apart by the
        // method stored in its JsBean.
        register("unsubscribe", SubscribeJsHandler.class);
        register("postMessage", PostMessageJsHandler.class);
        register("preloadPage", PreloadPageJsHandler.class);
        register("updateWebBundle", UpdateWebBundleJsHandler.class);
        register("updateWebBundles", UpdateWebBundlesJsHandler.class);
    }

    private JsHandlerFactory() {
    }

    public static void register(String method, Class<? extends JsHandler> handlerClass) {
        sHandlers.put(method, handlerClass);
    }

    /**
     * A new handler for the method with the call's arguments, or null for an unknown method.
     * Arguments that aren't a JSON object are read as none.
     */
    public static JsHandler createJsHandler(JsHost host, String method, String args, String callbackId) {
        Class<? extends JsHandler> handlerClass = TextUtils.isEmpty(method) ? null : sHandlers.get(method);
        if (handlerClass == null) {
            return null;
        }
        JsHandler handler;
        try {
            // Needs an accessible no-argument constructor; a class that cannot be instantiated
            // returns null, the same as an unknown method.
            handler = handlerClass.newInstance();
        } catch (Exception e) {
            return null;
        }
        handler.setJsHost(host);
        JsBean bean = handler.jsBean();
        bean.method = method;
        bean.args = args;
        bean.callbackId = callbackId;
        try {
            // argsJson is never null: empty args give {}, and args that are not a JSON object,
            // such as "[1]" or "abc", also give {}.
            bean.argsJson = TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args);
        } catch (JSONException e) {
            bean.argsJson = new JSONObject();
        }
        return handler;
    }

    public static void addJsHost(JsHost host) {
        synchronized (sHosts) {
            for (WeakReference<JsHost> ref : sHosts) {
                // Hosts are compared by identity, so adding the same host twice keeps one entry.
                if (ref.get() == host) {
                    return;
                }
            }
            sHosts.add(new WeakReference<>(host));
        }
    }

    /**
     * Hands the published data to every live host; each gets its own copy.
     */
    public static void publish(JSONObject data) {
        List<JsHost> hosts = new ArrayList<>();
        synchronized (sHosts) {
            // Walks backwards so that remove(i) shifts only entries already visited.
            for (int i = sHosts.size() - 1; i >= 0; i--) {
                JsHost host = sHosts.get(i).get();
                if (host == null) {
                    sHosts.remove(i);
                } else {
                    hosts.add(host);
                }
            }
        }
        // Hosts are called outside the lock, so their work does not hold up other threads that use
        // the list.
        for (JsHost host : hosts) {
            try {
                // Each host gets a copy reparsed from the text, so changes one host makes to its
                // object do not reach the others.
                host.publish(new JSONObject(data.toString()));
            } catch (JSONException ignored) {
            }
        }
    }
}
