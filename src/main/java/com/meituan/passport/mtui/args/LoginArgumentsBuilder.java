package com.meituan.passport.mtui.args;

import android.os.Bundle;

/**
 * The arguments a login page is opened with: the phone number and account name to fill in, and
 * the carrier's name.
 */
public class LoginArgumentsBuilder {
    private final Bundle args = new Bundle();

    public LoginArgumentsBuilder mobile(String mobile) {
        args.putString("mobile", mobile);
        return this;
    }

    public LoginArgumentsBuilder account(String account) {
        args.putString("account", account);
        return this;
    }

    public LoginArgumentsBuilder carrierName(String carrierName) {
        args.putString("carrierName", carrierName);
        return this;
    }

    public Bundle build() {
        return args;
    }
}
