/*
 * Splits a digit string of up to 15 digits into space-separated groups of three. It also creates a
 * GroupedPhoneTextWatcher that applies this formatting to an edit field.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.GroupedPhoneTextWatcher;

public class GroupedPhoneController implements PhoneFormatter {
    @Override
    public TextWatcher createTextWatcher(EditText phoneEditText) {
        return new GroupedPhoneTextWatcher(phoneEditText, this);
    }

    @Override
    public int getMaxLength() {
        return 5;
    }

    public int getMaxDigits() {
        return 15;
    }

    @Override
    public String formatText(String inputText) {
        if (inputText.length() > getMaxDigits()) {
            inputText = inputText.substring(0, getMaxDigits());
        }


        int l_len = inputText.length();

        // This is the number of spaces: one per full group of three, less one when the length
        // divides exactly, so no trailing space is added.
        int insertLocation = l_len / 3;
        if (l_len % 3 == 0) {
            insertLocation--;
        }


        final StringBuilder sb = new StringBuilder(inputText);
        // Inserting at the highest position first keeps the lower indices valid. For 1234567,
        // spaces go in at 6 and then at 3, giving 123 456 7.
        for (int i = insertLocation; i > 0; i--) {
            sb.insert(i * 3, ' ');
        }

        return sb.toString();
    }
}
