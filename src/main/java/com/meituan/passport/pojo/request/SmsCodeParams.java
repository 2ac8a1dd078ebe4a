package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * "Send me a login code": the phone number, whether it is a retry, and the captcha typed, if any.
 */
public class SmsCodeParams extends RequestParams {
    public ParamEncoder<Mobile> mobile;
    public ParamEncoder<Boolean> flag;
    public ParamEncoder<String> captchaCode;

    @Override
    public boolean validate() {
        Mobile value = mobile == null ? null : mobile.get();
        return value != null && !TextUtils.isEmpty(value.number);
    }

    @Override
    public void prepare() {
        final Mobile value = mobile.get();
        put("mobile", ParamEncoder.of(value.number));
        put("countrycode", ParamEncoder.of(TextUtils.isEmpty(value.countryCode) ? "86" : value.countryCode));
        put("retry", flag);
        put("captchacode", captchaCode);
        super.prepare();
    }
}
