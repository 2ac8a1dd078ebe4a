/*
 * Stateless TextValidator, built once in a static initializer and shared. isValid defers entirely
 * to the static BindPhoneActivity.isTextValid, so one instance serves every field.
 */
package com.meituan.passport;

import android.text.Editable;

import com.meituan.passport.view.PassportEditText;

final class BindPhoneTextFilter implements PassportEditText.TextValidator {
    private static final BindPhoneTextFilter instance;

    static {
        instance = new BindPhoneTextFilter();
    }

    private BindPhoneTextFilter() {
    }

    public static PassportEditText.TextValidator getInstance() {
        return instance;
    }

    @Override
    public boolean isValid(Editable editable) {
        return BindPhoneActivity.isTextValid(editable);
    }
}
