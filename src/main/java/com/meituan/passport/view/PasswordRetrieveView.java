/*
 * Builds its layout in code: a vertical column with 16dp padding, the tip text first, then one
 * full-width button per addButton call in call order. Setters return this so a dialog can chain
 * them.
 */
package com.meituan.passport.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The body of the forgot-password dialog: a tip and a column of choices.
 */
public class PasswordRetrieveView extends LinearLayout {
    private final TextView tipView;

    public PasswordRetrieveView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 16dp to pixels with the screen density, e.g. 16 × 2.0 = 32px, truncated to an
        // int.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        tipView = new TextView(context);
        addView(tipView);
    }

    public PasswordRetrieveView setTip(@StringRes int tip) {
        tipView.setText(tip);
        return this;
    }

    public PasswordRetrieveView addButton(@StringRes int text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }
}
