package com.meituan.passport;

/**
 * Returns true only when i() holds and c() is non-null on the Notification.
 */
final class LoginSuccessFunc implements rx.functions.Func1 {
    private static final LoginSuccessFunc instance;

    static {
        instance = new LoginSuccessFunc();
    }

    private LoginSuccessFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return ((rx.Notification) o).i() && (((rx.Notification) o).c() != null);
    }
}
