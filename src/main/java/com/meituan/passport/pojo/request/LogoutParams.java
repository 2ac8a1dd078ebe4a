package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * The logout report: the token that ended.
 */
public class LogoutParams extends RequestParams {
    public ParamEncoder<String> token;

    @Override
    public void prepare() {
        put("token", token);
        super.prepare();
    }
}
