/*
 * Reformats a mainland phone field after each single-character insert or delete and keeps the
 * cursor beside the edited digit. onTextChanged records where the edit happened and its size.
 * afterTextChanged then strips spaces, asks the formatter for the spaced text, writes it back and
 * places the cursor.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

public class ChinaPhoneTextWatcher extends PhoneTextWatcher {

    /**
     * These fields hold the latest edit reported by onTextChanged, which runs before
     * afterTextChanged reads them.
     */
    int start;
    int count;
    int before;

    public ChinaPhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
        super(editText, formatter);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.start = start;
        this.count = count;
        this.before = before;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String phone = editable.toString();
        phone = phone.replace(" ", "");
        // Only one-character edits are handled. The nested setText reports the whole old and new
        // text, so it never passes this test and the handler does not recurse.
        if (before + count == 1) {
            int selectionStart = start + count;

            // Typing at index 3 or 8 lands where a space will appear, so the cursor steps past it.
            // Typing 4 after 138 gives 138 4 with the cursor at 5.
            if ((start == 3 || start == 8) && count == 1) {
                selectionStart++;
            } else if ((start == 4 || start == 9) && before == 1) {
                selectionStart--;
            }
            final String newText = formatter.formatText(phone);
            if (selectionStart >= newText.length()) {
                selectionStart = newText.length();
            }
            // 13 is the formatted maximum: 11 digits plus two spaces.
            if (selectionStart > 13) {
                selectionStart = 13;
            }
            editText.setText(newText);
            editText.setSelection(selectionStart);
        }
    }


}
