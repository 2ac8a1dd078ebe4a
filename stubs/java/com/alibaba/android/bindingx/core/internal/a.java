// Stand-in for BindingX's base event handler (bindingx-core is not served): keeps a binding's
// expressions and evaluates them against the handler's variables, applying each result to its
// target view through the platform manager.
package com.alibaba.android.bindingx.core.internal;

import android.content.Context;
import android.view.View;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class a implements com.alibaba.android.bindingx.core.c {
    protected final Context context;
    protected final e h;
    /** The extra params the handler was made with; handed to view lookups. */
    protected final Object[] d_3;
    /** The variables the expressions see. */
    protected final Map<String, Object> c_3 = new ConcurrentHashMap<>();
    /** The bound expressions: {element, property, expression, config}. */
    protected final List<Object[]> a_4 = new ArrayList<>();
    protected j k;
    protected com.alibaba.android.bindingx.core.a.a_2 b_3;
    /** The anchor the events come from. */
    protected String f_2;
    protected String token;
    private boolean exited;

    public a(Context context, e manager, Object... params) {
        this.context = context;
        this.h = manager;
        this.d_3 = params == null ? new Object[0] : params;
    }

    @Override
    public void init(String token, String anchor) {
        this.token = token;
        this.f_2 = anchor;
    }

    @Override
    public void a(String eventType, Map<String, Object> options, j exitExpression,
                  List<Map<String, Object>> expressions, com.alibaba.android.bindingx.core.a.a_2 callback) {
        c();
        k = exitExpression;
        b_3 = callback;
        for (Map<String, Object> one : expressions) {
            Object config = one.get("config");
            synchronized (a_4) {
                a_4.add(new Object[]{t.a(one, "element"), t.a(one, "property"), j.a(one.get("expression")),
                        config instanceof Map ? config : new HashMap<String, Object>()});
            }
        }
    }

    /** Drops the bound expressions. */
    protected void c() {
        synchronized (a_4) {
            a_4.clear();
        }
    }

    @Override
    public void a() {
        b_3 = null;
        k = null;
    }

    /** Called once when the exit expression turns true. */
    protected abstract void a(Map<String, Object> scope);

    /** Whether the exit expression holds for the variables; the first time it does, the binding exits. */
    protected boolean a(j exitExpression, Map<String, Object> scope) {
        if (exitExpression == null || !t.isTrue(exitExpression.a(scope))) {
            exited = false;
            return false;
        }
        if (!exited) {
            exited = true;
            a(scope);
            if (b_3 != null) {
                Map<String, Object> event = new HashMap<>(scope);
                event.put("state", "exit");
                event.put("token", token);
                b_3.a(event);
            }
        }
        return true;
    }

    /** Evaluates each expression and applies its value to the target view's property. */
    @SuppressWarnings("unchecked")
    protected void a(List<Object[]> expressions, Map<String, Object> scope, String eventType) {
        List<Object[]> all;
        synchronized (a_4) {
            all = new ArrayList<>(expressions);
        }
        for (Object[] one : all) {
            String ref = (String) one[0];
            j expression = (j) one[2];
            View target = ref == null ? null : h.b().a(ref, d_3);
            if (target == null || expression == null) {
                d.c("nothing to apply for " + ref);
                continue;
            }
            Object value = expression.a(scope);
            if (value != null) {
                h.c().a(target, (String) one[1], value, h.a(), (Map<String, Object>) one[3], eventType, d_3);
            }
        }
    }

    /** Pixels to dp. */
    protected double a(double px) {
        return h.a().b(px);
    }
}
