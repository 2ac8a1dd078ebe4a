package com.meituan.passport.utils;

import android.text.Html;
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
}
