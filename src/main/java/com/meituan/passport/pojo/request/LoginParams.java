/*
 * Turns a login form's phone and password encoders into the login, countrycode and password
 * parameters sent to the server.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * Account login: the phone number (or account name) and the password.
 */
public class LoginParams extends RequestParams {
    public ParamEncoder<Mobile> mobile;
    public ParamEncoder<String> password;

    @Override
    public boolean validate() {
        // prepare reads mobile.get() without a null check, so it must only run after this returns
        // true.
        return mobile != null && mobile.get() != null && password != null && password.get() != null;
    }

    @Override
    public void prepare() {
        // The phone is read once and split into two fixed encoders, while password stays live and
        // is read in super.prepare().
        Mobile value = mobile.get();
        put("login", ParamEncoder.of(value.number));
        put("countrycode", ParamEncoder.of(value.countryCode));
        put("password", password);
        super.prepare();
    }
}
