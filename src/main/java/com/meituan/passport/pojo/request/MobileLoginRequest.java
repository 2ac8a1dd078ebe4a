/*
 * Builds a phone login or sign-up request from a phone source that is asked each time it is
 * needed, and fills the verification page's info from the same source.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.pojo.Mobile;

/**
 * A phone login or sign-up (actionType 3) after a verification page.
 */
public class MobileLoginRequest extends RequestParams {
    public interface PhoneSource {
        Mobile getPhone();
    }

    public int actionType;
    public PhoneSource phone;
    public YodaInfo yodaConfig = new YodaInfo();

    /**
     * Writes the current phone into the shared yodaConfig and returns that same object, so each
     * call overwrites the number and country code of the last one.
     */
    public YodaInfo getYodaInfo() {
        Mobile mobile = phone.getPhone();
        yodaConfig.mobile = mobile.number;
        yodaConfig.countryCode = mobile.countryCode;
        return yodaConfig;
    }

    @Override
    public void prepare() {
        Mobile mobile = phone.getPhone();
        put("mobile", com.meituan.passport.clickaction.ParamEncoder.of(mobile.number));
        put("countrycode", com.meituan.passport.clickaction.ParamEncoder.of(mobile.countryCode));
        // actionType is wrapped at this moment, so a change made after prepare is not sent until
        // prepare runs again.
        put("actionType", com.meituan.passport.clickaction.ParamEncoder.of(actionType));
        super.prepare();
    }
}
