/*
 * Toggles the bound EditText between visible and hidden password input types, using its own
 * selected state as the single record of which is shown.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The eye beside a password input: a tap shows or hides the password (selected = shown).
 */
public class PassportPasswordEye extends AppCompatImageView {
    private EditText controlled;

    public PassportPasswordEye(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setPasswordVisible(!isSelected()));
    }

    public void setControlerView(EditText editText) {
        controlled = editText;
        // Applies the current state to the newly bound field at once.
        setPasswordVisible(isSelected());
    }

    public void setPasswordVisible(boolean visible) {
        setSelected(visible);
        if (controlled != null) {
            // The cursor end is saved before setInputType and put back, clamped to 0..length, e.g.
            // -1 with no selection becomes 0.
            int selection = controlled.getSelectionEnd();
            controlled.setInputType(InputType.TYPE_CLASS_TEXT
                    | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            controlled.setSelection(Math.max(0, Math.min(selection, controlled.length())));
        }
    }
}
