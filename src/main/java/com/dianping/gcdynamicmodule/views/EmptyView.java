/*
 * Shows a placeholder image and message for empty results, inflating its layout into itself. The
 * image chosen depends on PMUtils.isMT(). The message starts as a default text that setEmptyText
 * can replace.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMUtils;

public class EmptyView extends LinearLayout {

    ImageView imageView;
    TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view, so the findViewById lookups below work only after
        // this call.
        inflate(context, R.layout.pm_empty_view, this);
        imageView = (ImageView) findViewById(R.id.pm_empty_image);
        textView = (TextView) findViewById(R.id.pm_empty_text);
        textView.setText("您查询的内容为空");
        if(PMUtils.isMT()) {
            imageView.setImageResource(R.drawable.pm_mt_empty);
        } else {
            imageView.setImageResource(R.drawable.pm_dp_empty);
        }
    }

    /**
     * Null or empty text is ignored, so the current message stays.
     */
    public void setEmptyText(String emptyText) {
        if (!TextUtils.isEmpty(emptyText)) {
            textView.setText(emptyText);
        }
    }
}
