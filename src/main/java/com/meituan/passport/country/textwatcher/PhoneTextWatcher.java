package com.meituan.passport.country.textwatcher;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

/**
 * Regroups the digits of a phone field as the user types.
 */
public abstract class PhoneTextWatcher implements TextWatcher {
    protected final EditText editText;
    protected final PhoneFormatter formatter;

    public PhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
        this.editText = editText;
        this.formatter = formatter;
    }
}
