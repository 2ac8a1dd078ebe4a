/*
 * A rich-text view used as-is, with only a context constructor.
 */
package com.dianping.picasso.view;

import android.content.Context;

import com.dianping.richtext.BaseRichTextView;

public class PicassoTextView extends BaseRichTextView {
    public PicassoTextView(Context context) {
        super(context);
    }
}
