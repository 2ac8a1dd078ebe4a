/*
 * Final share-login step: it holds the account API and username, and when called with a request
 * code and a response code it returns AccountApi.shareLogin for those three values.
 * ShareLoginFirstStep creates it and passes it to RxUtils.fromYoda.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.User;

final class ShareLoginSecondStep implements rx.functions.Func2<String, String, rx.Observable<User>> {

    private final AccountApi api;

    private final String username;

    private ShareLoginSecondStep(AccountApi api, String username) {
        this.api = api;
        this.username = username;
    }

    public static rx.functions.Func2<String, String, rx.Observable<User>> create(AccountApi api, String username) {
        return new ShareLoginSecondStep(api, username);
    }

    @Override
    public rx.Observable<User> call(String requestCode, String responseCode) {
        return api.shareLogin(username, requestCode, responseCode);
    }
}
