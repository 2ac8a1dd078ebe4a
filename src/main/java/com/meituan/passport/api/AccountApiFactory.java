/*
 * Keeps one process-wide factory whose create() hands every caller the same stateless AccountApi
 * instance instead of building a new one.
 */
package com.meituan.passport.api;

/**
 * Hands out the account request client.
 */
public class AccountApiFactory {
    private static final AccountApiFactory INSTANCE = new AccountApiFactory();
    private final AccountApi api = new AccountApi();

    public static AccountApiFactory getInstance() {
        return INSTANCE;
    }

    public AccountApi create() {
        return api;
    }
}
