/*
 * Handles the update event by applying each expression's value once, at call time, rather than on
 * a gesture. The overridden a first rejects a null or empty list and then passes the list to the
 * superclass. For each entry it reads element, property and value, turns a numeric value into a
 * Double, and passes it to every binder from b.a().b(). If the view was found, it also applies the
 * value through h.c(). The three anchor hooks only return fixed results.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.a;
import com.alibaba.android.bindingx.core.internal.j;
import com.alibaba.android.bindingx.core.internal.t;

import java.util.List;
import java.util.Map;

public class UpdateBinder extends a {

    public UpdateBinder(Context ctx, e bindingXPlatformManager, Object... props) {
        super(ctx, bindingXPlatformManager, props);
    }

    @Override
    protected void a(@NonNull Map<String, Object> value) {

    }

    @Override
    public void a(@NonNull String eventType, @Nullable Map<String, Object> anchorRef
            , @Nullable j globalEventDesc, @NonNull List<Map<String, Object>> transformation
            , @Nullable com.alibaba.android.bindingx.core.a.a_2 callback) {
        // A null or empty list returns before super.a is ever reached.
        if (transformation == null) {
            d.c("expression args is null");
            return;
        }
        if (transformation.isEmpty()) {
            d.c("no expression need consumed");
            return;
        }
        super.a(eventType, anchorRef, globalEventDesc, transformation, callback);
        try {
            for (Map<String, Object> oneExpresion : transformation) {
                String ref = t.a(oneExpresion, "element");
                String property = t.a(oneExpresion, "property");
                String expression = t.a(oneExpresion, "value");

                // The value string is used as is, and a null value skips the entry. For example,
                // 0.5 becomes Double 0.5, while text that does not parse as a number stays a
                // String.
                Object result = expression;
                if (result == null) {
                    d.c("failed to execute expression,expression result is null");
                    continue;
                }
                try {
                    double resultDouble = Double.parseDouble(expression);
                    result = Double.valueOf(resultDouble);
                } catch (Exception e) {
                }

                // The extra binders receive the view before the null check below, so they may get
                // null for an unresolved ref.
                List<com.alibaba.android.bindingx.core.b.a> xpbBinders = com.alibaba.android.bindingx.core.b.a().b();
                View dest = h.b().a(ref, d_3);

                for (com.alibaba.android.bindingx.core.b.a binder : xpbBinders) {
                    binder.a(dest, property, result, h.a(), null, ref, d_3);
                }

                //statically set value to target.update once the expression is resolved.
                if (dest == null) {
                    d.c("failed to execute update value,target view not found.[ref:" + ref + "]");
                    continue;
                }
                h.c().a(dest, property, result, h.a(), null, ref, d_3);
            }

            // Runs once, after every entry has been applied, rather than once per entry.
            if (!a(k, c_3)) {
                a(a_4, c_3, "update");
            }
        } catch (Exception e) {
            d.a("runtime error", e);
        }
    }

    /**
     * Returns true without attaching anything, so binding never fails here, while c always returns
     * false.
     */
    @Override
    public boolean a(@NonNull String eventType, @NonNull String anchorRef) {
        return true;
    }

    @Override
    public void b(@NonNull String eventType, @NonNull String anchorRef) {

    }

    @Override
    public boolean c(@NonNull String eventType, @NonNull String anchorRef) {
        return false;
    }
}
