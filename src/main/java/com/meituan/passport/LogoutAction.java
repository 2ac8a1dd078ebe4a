/*
 * Action1 that gets empty or null tokens from refreshAccount and calls onTokenRefreshed, which
 * runs saveTokenIfNeeded.
 */
package com.meituan.passport;

final class LogoutAction implements rx.functions.Action1 {
    private final AccountManager accountManager;

    private LogoutAction(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static rx.functions.Action1 create(AccountManager accountManager) {
        return new LogoutAction(accountManager);
    }

    @Override
    public void call(Object o) {
        accountManager.onTokenRefreshed((String) o);
    }
}
