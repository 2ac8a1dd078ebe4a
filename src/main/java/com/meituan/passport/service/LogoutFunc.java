/*
 * Defers the logout report until the device id and fingerprint are supplied, then passes them to
 * the service.
 */
package com.meituan.passport.service;

import rx.Observable;
import rx.functions.Func2;

/**
 * Sends the logout report with the device's id and fingerprint.
 */
final class LogoutFunc implements Func2<String, String, Observable<com.meituan.passport.pojo.Result>> {
    private final LogoutService service;

    private LogoutFunc(LogoutService service) {
        this.service = service;
    }

    static Func2<String, String, Observable<com.meituan.passport.pojo.Result>> of(LogoutService service) {
        return new LogoutFunc(service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<com.meituan.passport.pojo.Result> call(String uuid, String fingerprint) {
        // Returns the service's observable unchanged; the only state this class keeps is the
        // service reference.
        return service.reportLogout(uuid, fingerprint);
    }
}
