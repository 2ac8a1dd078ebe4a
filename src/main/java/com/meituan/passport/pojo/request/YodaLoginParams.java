package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * A phone login that goes through security verification: the phone number, the verification
 * codes once known, and whether the code comes by phone call.
 */
public class YodaLoginParams extends RequestParams {
    public ParamEncoder<Mobile> mobile;
    public ParamEncoder<String> requestCode = ParamEncoder.of("");
    public String responseCode;
    public ParamEncoder<Boolean> usePhoneCode = ParamEncoder.of(false);

    @Override
    public boolean validate() {
        return mobile != null && mobile.get() != null;
    }
}
