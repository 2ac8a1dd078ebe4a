/*
 * One shared, stateless RxJava predicate that passes a value only when it is a non-null list with
 * at least one element.
 */
package com.meituan.passport.service;

import java.util.List;

final class IsListNotEmptyFunc implements rx.functions.Func1 {
    private static final IsListNotEmptyFunc INSTANCE = new IsListNotEmptyFunc();

    private IsListNotEmptyFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        List list = (List) o;
        return list != null && list.size() > 0;
    }
}
