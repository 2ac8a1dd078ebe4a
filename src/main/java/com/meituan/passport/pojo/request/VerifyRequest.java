package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.Mobile;

/**
 * A security verification by SMS: the phone, the request code it is for, and its kind (1 = SMS).
 */
public class VerifyRequest extends RequestParams {
    public ParamEncoder<Mobile> mobile;
    public ParamEncoder<String> requestCode;
    public ParamEncoder<Boolean> flag;
    public int type;
}
