/*
 * Adapts an RxJava Func2 to MobileLoginPresenter.requestMobileLogin, binding the presenter and an
 * earlier response up front so only two strings arrive at call time.
 */
package com.meituan.passport.service;

import com.meituan.passport.pojo.response.BaseResponse;

import rx.functions.Func2;

final class MobileLoginFunc implements Func2 {
    private final MobileLoginPresenter presenter;
    private final BaseResponse response;

    private MobileLoginFunc(MobileLoginPresenter presenter, BaseResponse response) {
        this.presenter = presenter;
        this.response = response;
    }

    public static Func2 create(MobileLoginPresenter presenter, BaseResponse response) {
        return new MobileLoginFunc(presenter, response);
    }

    @Override
    public Object call(Object s, Object s2) {
        // Both arguments are cast to String, so any other type throws ClassCastException here.
        return presenter.requestMobileLogin(response, (String) s, (String) s2);
    }
}
