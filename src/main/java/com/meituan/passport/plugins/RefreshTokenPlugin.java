package com.meituan.passport.plugins;

import rx.Observable;

/**
 * Supplies the extra parameter sent with a token refresh; by default none.
 */
public class RefreshTokenPlugin {
    public Observable<String> getRefreshParams() {
        return Observable.just("");
    }
}
