package com.meituan.passport.utils;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Captures an input method manager and an edit text so the call can be posted and run later. run
 * passes both to Utils.
 */
final class KeyboardHideTask implements Runnable {

    private final InputMethodManager inputMethodManager;
    private final EditText editText;

    private KeyboardHideTask(InputMethodManager inputMethodManager, EditText editText) {
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
    }

    public static Runnable of(InputMethodManager inputMethodManager, EditText editText) {
        return new KeyboardHideTask(inputMethodManager, editText);
    }

    @Override
    public void run() {
        Utils.access$1700(this.inputMethodManager, this.editText);
    }

}
