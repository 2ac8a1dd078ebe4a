/*
 * Formats a mainland phone number of up to 11 digits into groups of 3, 4 and 4 separated by
 * spaces. It also hands out a ChinaPhoneTextWatcher bound to this formatter, so a field is
 * reformatted as the user types.
 */
package com.meituan.passport.country.phonecontroler;

import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.meituan.passport.country.textwatcher.ChinaPhoneTextWatcher;

public class ChinaPhoneController implements PhoneFormatter {
    @Override
    public TextWatcher createTextWatcher(EditText phoneEditText) {
        return new ChinaPhoneTextWatcher(phoneEditText, this);
    }

    @Override
    public int getMaxLength() {
        return 11;
    }

    @Override
    public String formatText(String inputText) {

        if (inputText == null) {
            inputText = "";
            return inputText;
        } else {
            final StringBuilder sb = new StringBuilder(inputText);

            // Three digits or fewer need no space and come back unchanged.
            if (TextUtils.isEmpty(inputText) || inputText.length() < 4) {
                return inputText;
            }

            if (inputText.length() < 8) {
                return sb.insert(3, ' ').toString();
            }

            if (inputText.length() <= 11) {
                // The second space goes at index 8 because the first insert already shifted the
                // text by one; 13812345678 becomes 138 1234 5678.
                return sb.insert(3, ' ').insert(8, ' ').toString();
            }

            final String newStr = sb.insert(3, ' ').insert(8, ' ').toString();
            // Longer input still gets both spaces and is cut to 13 characters, which is 11 digits
            // plus the 2 spaces.
            return newStr.substring(0, 13);
        }

    }

}
