package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

/**
 * Same test as IsSsoInfoNotNullFunc, used on the path after SSO infos load.
 */
final class SsoInfoNonNullFunc implements rx.functions.e {
    private static final SsoInfoNonNullFunc INSTANCE = new SsoInfoNonNullFunc();

    private SsoInfoNonNullFunc() {
    }

    public static rx.functions.e getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        SSOInfo ssoInfo = (SSOInfo) o;
        return ssoInfo != null;
    }
}
