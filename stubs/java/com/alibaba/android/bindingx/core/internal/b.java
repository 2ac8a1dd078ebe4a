// Stand-in for BindingX's scroll event handler (bindingx-core is not served): scroll positions
// (pixels) become the variables x, y, dx, dy, tdx, tdy (dp) of the bound expressions.
package com.alibaba.android.bindingx.core.internal;

import android.content.Context;

import com.alibaba.android.bindingx.core.e;

import java.util.HashMap;
import java.util.Map;

public abstract class b extends a {

    public b(Context context, e manager, Object... params) {
        super(context, manager, params);
    }

    private void put(int x, int y, int dx, int dy, int tdx, int tdy) {
        c_3.put("x", a(x));
        c_3.put("y", a(y));
        c_3.put("dx", a(dx));
        c_3.put("dy", a(dy));
        c_3.put("tdx", a(tdx));
        c_3.put("tdy", a(tdy));
    }

    /** A new scroll position. */
    protected void a(int x, int y, int dx, int dy, int tdx, int tdy) {
        put(x, y, dx, dy, tdx, tdy);
        if (!a(k, c_3)) {
            a(a_4, c_3, "scroll");
        }
    }

    /** Tells the binding's listener of a scroll state (such as "turn"). */
    protected void a(String state, int x, int y, int dx, int dy, int tdx, int tdy) {
        put(x, y, dx, dy, tdx, tdy);
        if (b_3 != null) {
            Map<String, Object> event = new HashMap<>(c_3);
            event.put("state", state);
            event.put("token", token);
            b_3.a(event);
        }
    }

    @Override
    public boolean c(String anchorRef, String eventType) {
        c();
        return true;
    }

    @Override
    protected void a(Map<String, Object> scope) {
    }
}
