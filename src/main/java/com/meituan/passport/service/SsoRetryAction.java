package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

/**
 * RxJava action that casts each emitted value to SSOInfo and passes it to onSsoSelected on the
 * controller fixed at creation, holding that controller strongly while the subscription lasts.
 */
final class SsoRetryAction implements rx.functions.Action1 {
    private final SsoLoginController controller;

    private SsoRetryAction(SsoLoginController controller) {
        this.controller = controller;
    }

    public static rx.functions.Action1 of(SsoLoginController controller) {
        return new SsoRetryAction(controller);
    }

    @Override
    public void call(Object objectSsoLoginService) {
        controller.onSsoSelected((SSOInfo) objectSsoLoginService);
    }
}
