/*
 * Casts each value to Result and returns its token; in refreshAccount it runs right after the
 * Notification value is taken out.
 */
package com.meituan.passport;

import com.meituan.passport.pojo.Result;

final class TokenExtractFunc implements rx.functions.Func1 {
    private static final TokenExtractFunc instance;

    static {
        instance = new TokenExtractFunc();
    }

    private TokenExtractFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((Result) o).getToken();
    }
}
