/*
 * Sends a phone number and its country code as the mobile and countrycode parameters of a code
 * request.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * A phone number for which a verification code is asked.
 */
public class MobileParams extends RequestParams {
    public ParamEncoder<Mobile> mobile;

    @Override
    public boolean validate() {
        return mobile != null && mobile.get() != null;
    }

    @Override
    public void prepare() {
        // Calls mobile.get() twice, so validate must pass first; both values stay fixed until the
        // next prepare.
        put("mobile", ParamEncoder.of(mobile.get().number));
        put("countrycode", ParamEncoder.of(mobile.get().countryCode));
        super.prepare();
    }
}
