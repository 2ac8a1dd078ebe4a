package com.sankuai.xm.login.manager;

import com.sankuai.xm.login.beans.LoginResponse;

/**
 * Events of the IM long connection. Connect codes: -6/-1/0 disconnected, -5/1/2/3 connecting,
 * -4 auth failure, -3 logged off, -2 kicked off, 4 logged in.
 */
public interface LoginEventListener {
    void onConnectCodeChanged(int connectCode);

    /**
     * A packet the login layer doesn't handle itself, by its uri.
     */
    void onReceive(int cmd, byte[] data);

    void onLoginResult(LoginResponse loginRes);

    void onLogoff(boolean byLogout);

    void onKickedOut(long uid, int reason);
}
