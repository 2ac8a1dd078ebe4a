package com.meituan.passport;

/**
 * Returns true when any of i(), g() or h() holds on the Notification.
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
        return ((rx.Notification) o).i() || ((rx.Notification) o).g() || ((rx.Notification) o).h();
    }
}
