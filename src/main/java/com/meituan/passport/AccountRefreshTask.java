/*
 * Runnable that calls refreshAccount on the AccountManager it was created with; loadCurrentUser
 * posts it to the main looper.
 */
package com.meituan.passport;

final class AccountRefreshTask implements Runnable {
    private final AccountManager accountManager;

    private AccountRefreshTask(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    public static Runnable create(AccountManager accountManager) {
        return new AccountRefreshTask(accountManager);
    }

    @Override
    public void run() {
        accountManager.refreshAccount();
    }
}
