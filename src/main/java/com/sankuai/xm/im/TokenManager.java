package com.sankuai.xm.im;

import com.sankuai.xm.login.LoginManager;

/**
 * The user's login token: a new one replaces the old for the next (re)login.
 */
public class TokenManager {
    public void updateToken(String token) {
        LoginManager.getInstance().setToken(token);
    }
}
