// Stand-in for BindingX's event variables (bindingx-core is not served): what input and paging
// events put into an expression's variables.
package com.alibaba.android.bindingx.core.internal;

import com.alibaba.android.bindingx.core.e;

import java.util.Map;

public class l {
    /** Input: dh (height change, dp), h (height, dp), n (characters). */
    public static void a(Map<String, Object> scope, int dh, int h, int n, e.b translator) {
        scope.put("dh", translator.b(dh));
        scope.put("h", translator.b(h));
        scope.put("n", (double) n);
    }

    /** Paging: offset (0..1 of the page), direction (1 forward, -1 back), position, p = position + offset. */
    public static void b(Map<String, Object> scope, float offset, int direction, int position, e.b translator) {
        scope.put("offset", (double) offset);
        scope.put("direction", (double) direction);
        scope.put("position", (double) position);
        scope.put("p", (double) (position + offset));
    }
}
