/*
 * Lazily creates one AccountProvider that reads the current login from the shared UserCenter on
 * every call. Its values therefore follow later logins and logouts rather than the state at
 * creation.
 */
package com.meituan.android.singleton;

import com.meituan.passport.UserCenter;
import com.sankuai.model.AccountProvider;

public class AccountProviderHolder {
    private static final LazySingleton<AccountProvider> accountProvider;

    static {
        accountProvider = new LazySingleton<AccountProvider>() {
            @Override
            protected AccountProvider create() {
                return buildAccountProvider();
            }

            protected AccountProvider buildAccountProvider() {
                return createAccountProvider(UserCenterHolder.getUserCenter());
            }
        };
    }

    private static AccountProvider createAccountProvider(final UserCenter userCenter) {
        return new AccountProvider() {
            @Override
            public long getUserId() {
                // When the user is logged out, the id is -1 and the token is an empty string.
                // Login is checked separately in each method, so an id and a token read in two
                // calls can reflect different login states.
                return userCenter.isLogin() ? userCenter.getUser().id : -1;
            }

            @Override
            public String getToken() {
                return userCenter.isLogin() ? userCenter.getUser().token : "";
            }
        };
    }

    public static AccountProvider getAccountProvider() {
        return accountProvider.get();
    }
}
