/*
 * A frame that inflates one layout and switches it between a progress spinner and a count text.
 * Every constructor runs init, so both child references are set before any public method is used.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

public class CountLoadingView extends FrameLayout{

    private TextView mItemCountView;
    private ProgressBar mItemProgress;

    public CountLoadingView(Context context) {
        super(context);
        init();
    }

    public CountLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View v = View.inflate(getContext(), R.layout.commonui_count_loading_item, null);
        this.addView(v);

        mItemCountView = (TextView) v.findViewById(R.id.loading_item_count);
        mItemProgress = (ProgressBar) v.findViewById(R.id.loading_item_progress);
    }


    public void showProgressBar() {
        // Showing the spinner removes the count from layout (GONE), and hideProgressBar does the
        // reverse, so after either call exactly one of the two is visible.
        mItemProgress.setVisibility(View.VISIBLE);
        mItemCountView.setVisibility(View.GONE);
    }

    public void hideProgressBar() {
        mItemProgress.setVisibility(View.GONE);
        mItemCountView.setVisibility(View.VISIBLE);
    }

    public void setText(CharSequence text) {
        mItemCountView.setText(text);
    }
}
