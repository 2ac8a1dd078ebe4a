package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.pojo.response.SmsCodeResult;

/**
 * "Log me in with this SMS code": the code typed and the answer of the code request it belongs to.
 */
public class DynamicLoginParams extends RequestParams {
    public ParamEncoder<String> code;
    private SmsCodeResult smsResult;

    public void setSmsResult(SmsCodeResult smsResult) {
        this.smsResult = smsResult;
    }

    @Override
    public boolean validate() {
        return smsResult != null && code != null && !TextUtils.isEmpty(code.get());
    }

    @Override
    public void prepare() {
        put("code", code);
        put("requestCode", ParamEncoder.of(smsResult.requestCode));
        super.prepare();
    }
}
