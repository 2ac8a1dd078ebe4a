package com.meituan.passport.plugins;

import rx.Observable;

/**
 * Supplies the app's extra login parameter, sent when a risky login is confirmed.
 */
public class LoginParamsPlugin {
    public Observable<String> getParams() {
        return Observable.just("");
    }
}
