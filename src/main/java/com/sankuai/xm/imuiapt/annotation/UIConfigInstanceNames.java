/*
 * Builds class names from a view type; for example, 3 gives
 * com.sankuai.xm.imui.annotation.UIConfigInstance3.
 */
package com.sankuai.xm.imuiapt.annotation;

public class UIConfigInstanceNames {
    public static String getQualifiedName(int viewType) {
        return "com.sankuai.xm.imui.annotation." + getSimpleName(viewType);
    }

    public static String getSimpleName(int viewType) {
        return "UIConfigInstance" + viewType;
    }
}
