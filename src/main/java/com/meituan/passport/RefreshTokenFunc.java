/*
 * flatMap function that turns each refresh parameter from the plugin into the Observable returned
 * by AccountManager.refreshToken.
 */
package com.meituan.passport;

final class RefreshTokenFunc implements rx.functions.Func1 {
    private final AccountManager accountManager;

    private RefreshTokenFunc(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static rx.functions.Func1 create(AccountManager accountManager) {
        return new RefreshTokenFunc(accountManager);
    }

    @Override
    public Object call(Object o) {
        return accountManager.refreshToken((String) o);
    }
}
