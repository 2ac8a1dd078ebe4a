/*
 * Filter that lets tokens through only while AccountManager holds a current user; hasUser does not
 * look at the token.
 */
package com.meituan.passport;

final class LoggedInFunc implements rx.functions.Func1 {
    private final AccountManager accountManager;

    private LoggedInFunc(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static rx.functions.Func1 create(AccountManager accountManager) {
        return new LoggedInFunc(accountManager);
    }

    @Override
    public Object call(Object o) {
        return accountManager.hasUser((String) o);
    }
}
