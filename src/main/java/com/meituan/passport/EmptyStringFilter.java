/*
 * Shared predicate returning Boolean true for null or empty strings; in refreshAccount it routes
 * such tokens to LogoutAction.
 */
package com.meituan.passport;

import android.text.TextUtils;

final class EmptyStringFilter implements rx.functions.Func1 {
    private static final EmptyStringFilter instance;

    static {
        instance = new EmptyStringFilter();
    }

    private EmptyStringFilter() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return TextUtils.isEmpty((String) o);
    }
}
