// Stand-in for the BindingX core (com.alibaba.android:bindingx-core is not served): binds event
// handlers (by event type) to expressions that drive view properties, one binding per token.
package com.alibaba.android.bindingx.core;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.alibaba.android.bindingx.core.internal.j;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class a {
    /** Receives the events of a binding (a map). */
    public interface a_2 {
        void a(Object data);
    }

    /** Makes a new event handler for each binding. */
    public interface b<T, P1, P2> {
        T a(P1 context, P2 manager, Object... params);
    }

    private static final AtomicInteger tokens = new AtomicInteger();

    private final e manager;
    private final Map<String, b<c, Context, e>> factories = new ConcurrentHashMap<>();
    private final Map<String, Object[]> bindings = new ConcurrentHashMap<>();
    private final Map<String, WeakReference<View>> views = new ConcurrentHashMap<>();

    public a(e manager) {
        this.manager = manager;
    }

    public e a() {
        return manager;
    }

    public void a(String eventType, b<c, Context, e> factory) {
        factories.put(eventType, factory);
    }

    /**
     * Binds {eventType, anchor, props: [{element, property, expression}], exitExpression, options};
     * returns the binding's token, or null when the event type has no handler.
     */
    @SuppressWarnings("unchecked")
    public String a(Context context, String instanceId, Map<String, Object> params, a_2 callback) {
        String eventType = params.get("eventType") instanceof String ? (String) params.get("eventType") : null;
        b<c, Context, e> factory = eventType == null ? null : factories.get(eventType);
        if (factory == null) {
            d.c("unsupported event type: " + eventType);
            return null;
        }
        String anchor = params.get("anchor") instanceof String ? (String) params.get("anchor") : null;
        List<Map<String, Object>> props = params.get("props") instanceof List
                ? (List<Map<String, Object>>) params.get("props") : new ArrayList<Map<String, Object>>();
        Map<String, Object> options = params.get("options") instanceof Map
                ? (Map<String, Object>) params.get("options") : new ConcurrentHashMap<String, Object>();
        c handler = factory.a(context, manager);
        String token = "bx" + tokens.incrementAndGet();
        handler.init(token, anchor);
        handler.a(eventType, options, j.a(params.get("exitExpression")), props, callback);
        if (handler.a(anchor, eventType)) {
            handler.b(anchor, eventType);
        } else {
            d.c("no " + eventType + " events from " + anchor);
        }
        bindings.put(token, new Object[]{handler, anchor, eventType});
        return token;
    }

    /** Unbinds {token}. */
    public void a(Map<String, Object> params) {
        Object token = params.get("token");
        Object[] binding = token == null ? null : bindings.remove(token.toString());
        if (binding != null) {
            release(binding);
        }
    }

    /** Releases every binding. */
    public void b() {
        for (String token : new ArrayList<>(bindings.keySet())) {
            Object[] binding = bindings.remove(token);
            if (binding != null) {
                release(binding);
            }
        }
    }

    private static void release(Object[] binding) {
        c handler = (c) binding[0];
        handler.c((String) binding[1], (String) binding[2]);
        handler.a();
    }

    /** A view found before for the ref, while it is still on screen. */
    public View a(String hostId, String ref) {
        WeakReference<View> cached = views.get(hostId + "/" + ref);
        View view = cached == null ? null : cached.get();
        return view != null && ViewCompat.isAttachedToWindow(view) ? view : null;
    }

    public void a(String hostId, String ref, View view) {
        views.put(hostId + "/" + ref, new WeakReference<>(view));
    }
}
