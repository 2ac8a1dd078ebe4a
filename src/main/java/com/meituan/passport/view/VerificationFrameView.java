/*
 * Wraps one numeric EditText capped at six characters; whenever an edit leaves exactly six
 * characters the verify listener is called, whether the code was typed or filled in by setCode.
 * getParam returns the current text, and refresh and focusInput move the focus back to the field.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The input of a 6-digit SMS code: once all digits are in, the code is verified.
 */
public class VerificationFrameView extends FrameLayout {
    private static final int CODE_LENGTH = 6;

    public interface VerifyListener {
        void onVerifyRequested();
    }

    private final EditText codeInput;
    private VerifyListener verifyListener;

    public VerificationFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeInput = new EditText(context);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps typed and pasted input, and text passed to setCode, at six
        // characters.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        codeInput.setLetterSpacing(1F);
        addView(codeInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that lands at six, so deleting one digit and retyping it
                // requests verification again; a listener set afterwards is not called for text
                // already there.
                if (s.length() == CODE_LENGTH && verifyListener != null) {
                    verifyListener.onVerifyRequested();
                }
            }
        });
    }

    public void setVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }

    /**
     * Fills in a code (e.g. read from the SMS); null clears the input.
     */
    public void setCode(String code) {
        codeInput.setText(code == null ? "" : code);
        // Moves the cursor to the end so further typing continues after the filled digits.
        codeInput.setSelection(codeInput.length());
    }

    public String getParam() {
        return codeInput.getText().toString();
    }

    public void focusInput() {
        codeInput.requestFocus();
    }

    /**
     * Puts the focus back on the input while no code is in.
     */
    public void refresh() {
        if (codeInput.length() < CODE_LENGTH) {
            focusInput();
        }
    }
}
