/*
 * The filter applied to the materialized dialog result in buildDialogObservable. Every
 * Notification is one of these three kinds, so every notification passes.
 */
package com.meituan.passport;

/**
 * Returns true for a value, error or completion Notification.
 */
final class UserLockSuccessFunc implements rx.functions.Func1 {
    private static final UserLockSuccessFunc instance;

    static {
        instance = new UserLockSuccessFunc();
    }

    private UserLockSuccessFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((rx.Notification) o).isOnNext() || ((rx.Notification) o).isOnError() || ((rx.Notification) o).isOnCompleted();
    }
}
