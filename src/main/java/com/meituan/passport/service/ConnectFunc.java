/*
 * Turns a connect call into an RxJava two-argument function. The map and flag fixed at creation
 * are passed along with the two strings supplied when it is called.
 */
package com.meituan.passport.service;

import com.meituan.passport.utils.AccountApiProvider;

import java.util.Map;

final class ConnectFunc implements rx.functions.Func2 {

    private final Map map;
    private final boolean flag;

    private ConnectFunc(Map map, boolean flag) {
        this.map = map;
        this.flag = flag;
    }

    public static rx.functions.Func2 of(Map map, boolean flag) {
        return new ConnectFunc(map, flag);
    }

    @Override
    public Object call(Object o, Object o2) {
        return AccountApiProvider.getApi().connect(map, flag, (String) o, (String) o2);
    }
}
