package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * A shared login with an account of another app: its token and user name.
 */
public class ShareLoginParams extends RequestParams {
    public ParamEncoder<String> token;
    public ParamEncoder<String> username;

    public ShareLoginParams(String token, String username) {
        this.token = ParamEncoder.of(token);
        this.username = ParamEncoder.of(username);
    }

    @Override
    public boolean validate() {
        return !TextUtils.isEmpty(token.get());
    }
}
