/*
 * In refreshAccount this picks error Notifications out of the materialized refresh stream and
 * sends them to LoginStateAction.
 */
package com.meituan.passport;

/**
 * Returns isOnError() of the Notification it receives.
 */
final class ResultFunc implements rx.functions.Func1 {
    private static final ResultFunc instance;

    static {
        instance = new ResultFunc();
    }

    private ResultFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((rx.Notification) o).isOnError();
    }
}
