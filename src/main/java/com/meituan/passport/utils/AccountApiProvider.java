/*
 * Both getters call AccountApiFactory.getInstance().create() on every call, and getBindApi simply
 * returns getApi's result.
 */
package com.meituan.passport.utils;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;

/**
 * Shortcut to the account request client.
 */
public class AccountApiProvider {
    public static AccountApi getApi() {
        return AccountApiFactory.getInstance().create();
    }

    public static AccountApi getBindApi() {
        return getApi();
    }
}
