package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * A third-party login: the authorization the third party returned.
 */
public class OAuthParams<T> extends RequestParams {
    public ParamEncoder<T> oauthResult;

    public OAuthParams(ParamEncoder<T> oauthResult) {
        this.oauthResult = oauthResult;
    }

    @Override
    public boolean validate() {
        return oauthResult != null && oauthResult.get() != null;
    }
}
