/*
 * Adapts a LoginService to the requester that a YodaSimpleHandler calls: once it has the request
 * and response codes, it asks the service for a new login.
 */
package com.meituan.passport.service;

import com.meituan.passport.handler.resume.YodaSimpleHandler;
import com.meituan.passport.pojo.User;

import rx.Observable;

/**
 * Logs in again once the security verification asked for by the server has passed.
 */
final class LoginYodaRequester implements YodaSimpleHandler.YodaSimpleRequester<User> {
    private final LoginService service;

    private LoginYodaRequester(LoginService service) {
        this.service = service;
    }

    static YodaSimpleHandler.YodaSimpleRequester<User> of(LoginService service) {
        return new LoginYodaRequester(service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<User> requestLogin(String requestCode, String responseCode) {
        // Does nothing beyond delegation: the observable comes straight from loginByThirdParty.
        return service.loginByThirdParty(requestCode, responseCode);
    }
}
