/*
 * Wraps a login call that carries verification codes so it can run later with the device id and
 * fingerprint. The codes are fixed when it is built, and call passes them straight to the service
 * together with the two values it receives.
 */
package com.meituan.passport.service;

import com.meituan.passport.pojo.User;

import rx.Observable;
import rx.functions.Func2;

/**
 * An account-login attempt that carries the codes of a passed security verification.
 */
final class LoginByThirdPartyFunc implements Func2<String, String, Observable<User>> {
    private final LoginService service;
    private final String requestCode;
    private final String responseCode;

    private LoginByThirdPartyFunc(LoginService service, String requestCode, String responseCode) {
        this.service = service;
        this.requestCode = requestCode;
        this.responseCode = responseCode;
    }

    /**
     * This is the only way to build one, since the constructor is private.
     */
    static Func2<String, String, Observable<User>> of(LoginService service, String requestCode, String responseCode) {
        return new LoginByThirdPartyFunc(service, requestCode, responseCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<User> call(String uuid, String fingerprint) {
        // Uses the same service method as the first attempt, but with the verification's request
        // and response codes instead of the blanks LoginFunc passes.
        return service.loginWithCredentials(uuid, fingerprint, requestCode, responseCode);
    }
}
