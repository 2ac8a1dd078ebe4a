/*
 * Action1 that passes each non-empty token from refreshAccount to updateToken, which stores it on
 * the current user.
 */
package com.meituan.passport;

final class TokenUpdateAction implements rx.functions.Action1 {
    private final AccountManager accountManager;

    private TokenUpdateAction(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static rx.functions.Action1 create(AccountManager accountManager) {
        return new TokenUpdateAction(accountManager);
    }

    @Override
    public void call(Object o) {
        accountManager.updateToken((String) o);
    }
}
