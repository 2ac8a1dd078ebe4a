package com.meituan.passport;

/**
 * Turns a result into a token. It returns c() when i() holds, and the literal "invalid_token_mark"
 * when h() holds. Otherwise it throws what rx.exceptions.g.a builds from b().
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
        if (result.i()) {
            token = result.c();
        } else if (result.h()) {
            token = "invalid_token_mark";
        } else {
            throw rx.exceptions.g.a(result.b());
        }
        return token;
    }
}
