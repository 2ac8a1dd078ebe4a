package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;

/**
 * Pull-down refresh around one list (a swipe-refresh spinner).
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
    }

    public void setRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public boolean isRefreshEnable() {
        return isEnabled();
    }

    public void startRefresh() {
        setRefreshing(true);
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    /** The spinner stops at once, so no stop is ever still running. */
    public boolean isStoppingRefresh() {
        return false;
    }

    /** The node shown while pulling; the spinner takes its background colour. */
    public void setHeaderViewModel(PicassoModel header) {
        if (header != null && PicassoUtils.isValidColor(header.backgroundColor)) {
            setProgressBackgroundColorSchemeColor(android.graphics.Color.parseColor(header.backgroundColor));
        }
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        /** The spinner layout reports no pull distance. */
        default void onPullingDown(float fraction, int maxDistance, float downDistance) {
        }
    }
}
