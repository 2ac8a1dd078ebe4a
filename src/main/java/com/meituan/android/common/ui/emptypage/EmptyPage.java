/*
 * Builds a vertical, centered layout in code with a message text and a button. Callers attach the
 * retry action through setOnButtonClickListener.
 */
package com.meituan.android.common.ui.emptypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/** The page shown instead of content that couldn't be loaded: a message and a retry button. */
public class EmptyPage extends LinearLayout {
    private final Button button;

    public EmptyPage(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here. The attrs go only to LinearLayout, and the message and button
     * are created in code on every construction.
     */
    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.commonui_empty_page_message);
        addView(message);
        button = new Button(context);
        button.setText(R.string.commonui_empty_page_button);
        addView(button);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
