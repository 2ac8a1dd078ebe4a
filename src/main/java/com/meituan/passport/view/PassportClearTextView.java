/*
 * Follows one EditText's text to show or hide itself, so the mark is visible exactly while the
 * field is not empty.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The "clear" mark beside an input: shown only while the input has text.
 */
public class PassportClearTextView extends AppCompatTextView {
    public PassportClearTextView(Context context) {
        this(context, null);
    }

    public PassportClearTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The initial visibility is set here because the watcher only fires on later edits; INVISIBLE
     * keeps the mark's space in the layout. Each call adds another watcher, so binding several
     * fields lets the last edited one decide.
     */
    public void setControlerView(EditText editText) {
        setVisibility(editText.length() > 0 ? VISIBLE : INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
    }
}
