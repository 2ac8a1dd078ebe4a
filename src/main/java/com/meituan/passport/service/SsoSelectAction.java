package com.meituan.passport.service;

import com.meituan.passport.sso.SSOInfo;

/**
 * RxJava action that hands each emitted value, cast to SSOInfo, to onSsoSelected on the controller
 * it was created with.
 */
final class SsoSelectAction implements rx.functions.Action1 {
    private final SsoLoginController controller;

    private SsoSelectAction(SsoLoginController controller) {
        this.controller = controller;
    }

    public static rx.functions.Action1 of(SsoLoginController controller) {
        return new SsoSelectAction(controller);
    }

    @Override
    public void call(Object objectSsoLoginService) {
        controller.onSsoSelected((SSOInfo) objectSsoLoginService);
    }
}
