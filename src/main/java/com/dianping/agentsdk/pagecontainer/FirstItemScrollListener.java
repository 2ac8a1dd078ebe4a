package com.dianping.agentsdk.pagecontainer;

/**
 * Told how far the list's first item has scrolled (total and this step) and whether the content
 * is at its top.
 */
public interface FirstItemScrollListener {
    void onFirstItemScroll(int totalScrollY, int currentScrollY, boolean contentScrollToTop);
}
