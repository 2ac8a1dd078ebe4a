package com.meituan.passport.mtui.login;

/**
 * The pages of the login screen, by route.
 */
public enum LoginPage {
    ChinaMobile("china_mobile"),
    DynamicAccount("dynamic"),
    AccountPassword("account");

    private final String route;

    LoginPage(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }
}
