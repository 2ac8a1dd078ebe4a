/*
 * Adapts a Map into an RxJava Func2 whose call passes the map and both string arguments to
 * ParamUtils.access$1700 and returns its result.
 */
package com.meituan.passport.utils;

import java.util.Map;

final class MapValueFunc implements rx.functions.Func2<String, String, String> {

    private final Map map;

    private MapValueFunc(Map map) {
        this.map = map;
    }

    public static rx.functions.Func2<String, String, String> of(Map map) {
        return new MapValueFunc(map);
    }

    @Override
    public String call(String s, String s2) {
        return ParamUtils.access$1700(this.map, s, s2);
    }

}
