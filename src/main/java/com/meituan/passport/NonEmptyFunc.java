/*
 * Shared predicate returning true for non-empty strings; in refreshAccount it routes tokens to
 * TokenUpdateAction.
 */
package com.meituan.passport;

import android.text.TextUtils;

final class NonEmptyFunc implements rx.functions.Func1 {
    private static final NonEmptyFunc instance;

    static {
        instance = new NonEmptyFunc();
    }

    private NonEmptyFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return !TextUtils.isEmpty((String) o);
    }
}
