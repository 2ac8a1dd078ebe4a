// Stand-in for BindingX's event handler contract (bindingx-core is not served).
package com.alibaba.android.bindingx.core;

import com.alibaba.android.bindingx.core.internal.j;

import java.util.List;
import java.util.Map;

public interface c {
    /** Called by the core before anything else. */
    void init(String token, String anchor);

    /** Attaches to the anchor; false when there is nothing to follow. */
    boolean a(String anchorRef, String eventType);

    void b(String anchorRef, String eventType);

    /** Detaches from the anchor. */
    boolean c(String anchorRef, String eventType);

    void a();

    void a(String eventType, Map<String, Object> options, j exitExpression,
           List<Map<String, Object>> expressions, a.a_2 callback);
}
