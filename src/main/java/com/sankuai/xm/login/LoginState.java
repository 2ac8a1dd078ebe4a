/*
 * Keeps one login state integer in a static instance. Every accessor is synchronized on the class,
 * and the state counts as idle when it is 0.
 */
package com.sankuai.xm.login;

/**
 * 维护Imcore登录状态的单例类
 */
public class LoginState {
    private int state = 0;
    private static final LoginState instance = new LoginState();

    public static synchronized void setState(int nState) {
        instance.state = nState;
    }
    public static synchronized int getState() {
        return instance.state;
    }

    public static synchronized boolean isIdle() {
        return instance.state == 0;
    }
}
