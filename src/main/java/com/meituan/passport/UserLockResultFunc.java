package com.meituan.passport;

/**
 * Turns a result into a token. It returns the value of a value Notification, and the literal
 * "invalid_token_mark" for a completion. Otherwise it rethrows the Notification's error.
 */
final class UserLockResultFunc implements rx.functions.Func1 {
    private static final UserLockResultFunc instance;

    static {
        instance = new UserLockResultFunc();
    }

    private UserLockResultFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        rx.Notification<String> result = (rx.Notification) o;
        String token;
        if (result.isOnNext()) {
            token = result.getValue();
        } else if (result.isOnCompleted()) {
            token = "invalid_token_mark";
        } else {
            throw rx.exceptions.Exceptions.propagate(result.getThrowable());
        }
        return token;
    }
}
