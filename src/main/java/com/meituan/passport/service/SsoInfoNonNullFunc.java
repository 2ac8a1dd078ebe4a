/*
 * One shared RxJava predicate that passes SSOInfo values that are not null and drops null ones; a
 * value of another type throws ClassCastException.
 */
package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

final class SsoInfoNonNullFunc implements rx.functions.Func1 {
    private static final SsoInfoNonNullFunc INSTANCE = new SsoInfoNonNullFunc();

    private SsoInfoNonNullFunc() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        SSOInfo ssoInfo = (SSOInfo) o;
        return ssoInfo != null;
    }
}
