/*
 * Applies the same single-edit reformat-and-cursor handling to numbers grouped in threes. In the
 * formatted text, spaces sit at indices 3, 7, 11 and 15, that is every index where index % 4 == 3.
 */
package com.meituan.passport.country.textwatcher;

import android.text.Editable;
import android.widget.EditText;

import com.meituan.passport.country.phonecontroler.PhoneFormatter;

public class GroupedPhoneTextWatcher extends PhoneTextWatcher {

    int start;
    int count;
    int before;

    public GroupedPhoneTextWatcher(EditText editText, PhoneFormatter formatter) {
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

    /**
     * 添加和删除字符时，重新计算光标位置
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String phone = editable.toString();
        phone = phone.replace(" ", "");
        if (before + count == 1) {
            int selectionStart = start + count;


            // Typing at a future space position pushes the cursor over the new space. Typing 4 at
            // index 3 of 123 gives 123 4 with the cursor at 5.
            if (start % 4 == 3 && count == 1) {
                selectionStart++;
            } else if (start % 4 == 0 && start != 0 && before == 1) {
                selectionStart--;
            }




            final String newText = formatter.formatText(phone);
            // Unlike the mainland watcher, there is no fixed cap; only the new text length bounds
            // the cursor.
            if (selectionStart >= newText.length()) {
                selectionStart = newText.length();
            }

            editText.setText(newText);
            editText.setSelection(selectionStart);
        }
    }


}
