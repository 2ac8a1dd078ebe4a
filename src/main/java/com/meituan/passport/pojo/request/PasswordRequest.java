package com.meituan.passport.pojo.request;

import android.text.TextUtils;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * Setting or changing the password: the old one ("" when there is none), the new one and its
 * confirmation.
 */
public class PasswordRequest extends RequestParams {
    public ParamEncoder<String> oldPassword;
    public ParamEncoder<String> newPassword;
    public ParamEncoder<String> confirmPassword;

    public boolean isSamePassword() {
        return TextUtils.equals(newPassword.get(), confirmPassword.get());
    }

    @Override
    public void prepare() {
        super.prepare();
        getParams().put("oldPassword", oldPassword.get());
        getParams().put("newPassword", newPassword.get());
    }
}
