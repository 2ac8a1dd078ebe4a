/*
 * One shared, stateless RxJava predicate that passes an SSO info only when it is not null; a value
 * of another type throws ClassCastException at the cast.
 */
package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

final class IsSsoInfoNotNullFunc implements rx.functions.Func1 {
    private static final IsSsoInfoNotNullFunc INSTANCE = new IsSsoInfoNotNullFunc();

    private IsSsoInfoNotNullFunc() {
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
