/*
 * Reports a logout to the account API. doRequest wraps LogoutFunc in an observable and runs it
 * without a fragment manager. reportLogout builds the call from cip, cname and the request's
 * parameters.
 */
package com.meituan.passport.service;

import com.meituan.passport.converter.RequestBuilder;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.LogoutParams;
import com.meituan.passport.utils.AccountApiProvider;
import com.meituan.passport.utils.RxUtils;

public class LogoutService extends BaseRequestPresenter<LogoutParams, Result> {

    rx.Observable reportLogout(String cip, String cname) {
        return AccountApiProvider.getApi().reportLogoutInfo(cip, cname, request.getParams());
    }

    @Override
    protected void doRequest() {
        rx.Observable observable = RxUtils.createObservable(LogoutFunc.of(this));
        RequestBuilder.create().setObservable(observable).setErrorHandler(createExceptionHandler(getActivity())).setCallback(getCallback()).execute();
    }
}
