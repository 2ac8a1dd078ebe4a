package com.dianping.shield.component.widgets;

/**
 * Told how far the page's content is pulled down.
 */
public interface PullListener {
    void onPullOffset(int offset, int currentScrollY, boolean contentScrollToTop);

    void onPullProgress(int distance, int threshold);
}
