package com.meituan.passport;

/**
 * Returns true only when the Notification is a value and that value is non-null.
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
        return ((rx.Notification) o).isOnNext() && (((rx.Notification) o).getValue() != null);
    }
}
