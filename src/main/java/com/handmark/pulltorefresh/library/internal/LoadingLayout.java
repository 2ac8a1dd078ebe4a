package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * The loading layout above (pull down) or below (pull up) the list: a pull image, a spinner and a
 * label that reads "pull", "release" or "refreshing".
 */
public class LoadingLayout extends FrameLayout {
    private final FrameLayout frame;
    private final ImageView pullImage;
    private final ProgressBar loading;
    private final TextView headerText;
    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        super(context);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        frame = new FrameLayout(context);
        pullImage = new ImageView(context);
        loading = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loading.setVisibility(GONE);
        frame.addView(pullImage);
        frame.addView(loading);
        headerText = new TextView(context);
        headerText.setPadding(pad, 0, 0, 0);
        row.addView(frame);
        row.addView(headerText);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pullLabel = context.getString(mode == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH
                ? R.string.ptr_pull_up_label : R.string.ptr_pull_down_label);
        refreshingLabel = context.getString(R.string.ptr_refreshing_label);
        releaseLabel = context.getString(R.string.ptr_release_label);
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
            headerText.setTextColor(attrs.getColor(R.styleable.PullToRefresh_ptrHeaderTextColor, 0xFF000000));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            setBackgroundDrawable(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
        }
        reset();
    }

    /**
     * Back to the pull state.
     */
    public void reset() {
        headerText.setText(pullLabel);
        pullImage.setVisibility(VISIBLE);
        loading.setVisibility(GONE);
    }

    /**
     * Refreshing: spinner and refreshing label.
     */
    public void refreshing() {
        headerText.setText(refreshingLabel);
        pullImage.setVisibility(INVISIBLE);
        loading.setVisibility(VISIBLE);
    }

    public void pullToRefresh() {
        headerText.setText(pullLabel);
    }

    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
    }

    public void setPullImageDrawable(Drawable drawable) {
        pullImage.setImageDrawable(drawable);
    }

    public void setFrameImageBackground(Drawable drawable) {
        frame.setBackgroundDrawable(drawable);
    }

    public void setLoadingDrawable(Drawable drawable) {
        loading.setIndeterminateDrawable(drawable);
    }

    public void setTextColor(int color) {
        headerText.setTextColor(color);
    }

    public void setPullImageVisibility(int visibility) {
        pullImage.setVisibility(visibility);
    }

    public void setFrameImageVisibility(int visibility) {
        frame.setVisibility(visibility);
    }

    public void setHeaderTextVisibility(int visibility) {
        headerText.setVisibility(visibility);
    }

    public void setLoadingVisibility(int visibility) {
        loading.setVisibility(visibility);
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
        headerText.setText(pullLabel);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }
}
