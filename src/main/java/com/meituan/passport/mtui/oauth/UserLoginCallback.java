/*
 * Passes a successful OAuth login response to OAuthFragment.onLoginSuccess; the result is cast to
 * User, so any other type throws ClassCastException.
 */
package com.meituan.passport.mtui.oauth;

import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.pojo.User;

final class UserLoginCallback implements RequestCallback {
    private final OAuthFragment fragment;

    private UserLoginCallback(OAuthFragment fragment) {
        this.fragment = fragment;
    }

    public static RequestCallback create(OAuthFragment fragment) {
        return new UserLoginCallback(fragment);
    }

    @Override
    public void onSuccess(Object t) {
        User user = (User) t;
        fragment.onLoginSuccess(user);
    }
}
