package com.meituan.passport;

/**
 * Returns the value of a Notification for TokenExtractFunc, which expects a Result.
 */
final class ResultDataFunc implements rx.functions.Func1 {
    private static final ResultDataFunc instance;

    static {
        instance = new ResultDataFunc();
    }

    private ResultDataFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((rx.Notification) o).getValue();
    }
}
