/*
 * A title bar view that inflates its own layout with a back button, a more button and a title.
 * Back finishes the host activity when the context is an Activity, and more forwards to an
 * optional listener.
 */
package com.dianping.mtcontent;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class DianpingTitleBar extends FrameLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleView;
    private OnMoreClickListener moreListener;

    public DianpingTitleBar(Context context) {
        super(context);
        initViews();
    }

    public DianpingTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DianpingTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(21)
    public DianpingTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs; the bar
     * itself receives both buttons' clicks.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.mecontent_dianping_titlebar, this, true);
        backButton = (ImageView) this.findViewById(R.id.ic_metontent_titlebar_back);
        moreButton = (ImageView) this.findViewById(R.id.ic_metontent_titlebar_more);
        titleView = (TextView) this.findViewById(R.id.tv_metontent_titlebar_title);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    public void setData(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ic_metontent_titlebar_back) {
            // Nothing happens when the view was created with a non-Activity context, such as a
            // wrapped one.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (id == R.id.ic_metontent_titlebar_more) {
            // A click before a listener is set is ignored.
            if (moreListener != null) {
                moreListener.onMoreClick();
            }
        }
    }

    public void setShowMore(boolean showMore) {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        moreButton.setVisibility(showMore ? VISIBLE : GONE);
    }

    public void setMoreClickListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnMoreClickListener {
        void onMoreClick();
    }
}
