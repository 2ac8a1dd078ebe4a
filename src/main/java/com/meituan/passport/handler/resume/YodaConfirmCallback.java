/*
 * Bridges the login-params plugin back to YodaConfirmListener.verifyLogin. YodaConfirmListener
 * creates it with token set to the verification's extra and yodaCode set to the verification's
 * requestCode. Each string the plugin emits arrives as code and is forwarded as the response code.
 * For example, create(l, api, "x", d, "r") followed by call("c") runs verifyLogin(api, "x", d,
 * "r", "c").
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.YodaConfirmData;

import rx.functions.Action1;

final class YodaConfirmCallback implements Action1<String> {

    private final YodaConfirmHandler.YodaConfirmListener handler;
    private final AccountApi api;
    private final String token;
    private final YodaConfirmData data;
    private final String yodaCode;

    private YodaConfirmCallback(YodaConfirmHandler.YodaConfirmListener handler, AccountApi api,
            String token, YodaConfirmData data, String yodaCode) {
        this.handler = handler;
        this.api = api;
        this.token = token;
        this.data = data;
        this.yodaCode = yodaCode;
    }

    public static Action1<String> create(YodaConfirmHandler.YodaConfirmListener handler, AccountApi api,
            String token, YodaConfirmData data, String yodaCode) {
        return new YodaConfirmCallback(handler, api, token, data, yodaCode);
    }

    @Override
    public void call(String code) {
        handler.verifyLogin(api, token, data, yodaCode, code);
    }
}
