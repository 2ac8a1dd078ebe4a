// Stand-in for BindingX's utilities (bindingx-core is not served).
package com.alibaba.android.bindingx.core.internal;

import java.util.Map;

public class t {
    /** A map value as text (numbers as Java prints them); null when absent. */
    public static String a(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    /** An angle in degrees within [0, 360). */
    public static double a(double degrees) {
        double angle = degrees % 360;
        return angle < 0 ? angle + 360 : angle;
    }

    /** Whether an expression's value counts as true. */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        return value instanceof String ? !((String) value).isEmpty() : value != null;
    }
}
