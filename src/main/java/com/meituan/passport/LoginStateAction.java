/*
 * Action1 that gets error Notifications from refreshAccount and hands them to onLoginResult, which
 * only emits a null change signal.
 */
package com.meituan.passport;

final class LoginStateAction implements rx.functions.Action1 {
    private final AccountManager accountManager;

    private LoginStateAction(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static rx.functions.Action1 create(AccountManager accountManager) {
        return new LoginStateAction(accountManager);
    }

    @Override
    public void call(Object o) {
        accountManager.onLoginResult((rx.Notification) o);
    }
}
