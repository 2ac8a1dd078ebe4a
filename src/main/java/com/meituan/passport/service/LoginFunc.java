/*
 * Defers the first account login until the device id and fingerprint are known, then hands them to
 * the service.
 */
package com.meituan.passport.service;

import com.meituan.passport.pojo.User;

import rx.Observable;
import rx.functions.Func2;

/**
 * The first account-login attempt, made with the device's id and fingerprint.
 */
final class LoginFunc implements Func2<String, String, Observable<User>> {
    private final LoginService service;

    private LoginFunc(LoginService service) {
        this.service = service;
    }

    static Func2<String, String, Observable<User>> of(LoginService service) {
        return new LoginFunc(service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<User> call(String uuid, String fingerprint) {
        // No verification has happened yet, so both code arguments are left blank.
        return service.loginWithCredentials(uuid, fingerprint, "", "");
    }
}
