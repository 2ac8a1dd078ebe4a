package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

/**
 * Filter predicate that passes only non-null SSOInfo values. It has no state, so one instance is
 * shared.
 */
final class IsSsoInfoNotNullFunc implements rx.functions.e {
    private static final IsSsoInfoNotNullFunc INSTANCE = new IsSsoInfoNotNullFunc();

    private IsSsoInfoNotNullFunc() {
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
