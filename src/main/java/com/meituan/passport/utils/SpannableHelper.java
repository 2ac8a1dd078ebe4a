package com.meituan.passport.utils;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.meituan.passport.R;

/**
 * Texts with links of the passport screens.
 */
public class SpannableHelper {
    /**
     * The "by logging in you agree to the terms" line, whose links open in the passport web page.
     */
    public static void setupTermsText(TextView textView) {
        textView.setText(Html.fromHtml(textView.getContext().getString(R.string.passport_terms_agree)));
    }

    /**
     * Makes the links of the text taps that open them, shown in the theme's colour without
     * underline.
     */
    public static void applyClickableSpan(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(UiUtils.getColor(textView.getContext()));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
    }
}
