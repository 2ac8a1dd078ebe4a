/*
 * Turns the string emitted by the user-lock flow into a share-login request. call binds that
 * string as the username into a ShareLoginSecondStep and hands it to RxUtils.fromYoda, which
 * supplies the two codes that step needs.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.User;
import com.meituan.passport.utils.RxUtils;

import rx.functions.Func1;

final class ShareLoginFirstStep implements Func1<String, rx.Observable<User>> {

    private final AccountApi api;

    private ShareLoginFirstStep(AccountApi api) {
        this.api = api;
    }

    public static Func1<String, rx.Observable<User>> create(AccountApi api) {
        return new ShareLoginFirstStep(api);
    }

    @Override
    public rx.Observable<User> call(String username) {
        return RxUtils.fromYoda(ShareLoginSecondStep.create(api, username));
    }
}
