package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * How phone numbers of one country are grouped while typed and shown.
 */
public interface PhoneFormatter {
    TextWatcher createTextWatcher(EditText phoneEditText);

    int getMaxLength();

    String formatText(String inputText);
}
