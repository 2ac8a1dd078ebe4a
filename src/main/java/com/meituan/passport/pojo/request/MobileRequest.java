package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * A request about a phone number (with its country code) and further parameters.
 */
public class MobileRequest extends RequestParams {
    public ParamEncoder<Mobile> mobile;

    @Override
    public boolean validate() {
        return mobile != null && mobile.get() != null && !TextUtils.isEmpty(mobile.get().number);
    }

    @Override
    public void prepare() {
        super.prepare();
        getParams().put("mobile", mobile.get().number);
        getParams().put("countrycode", mobile.get().countryCode);
    }
}
