package com.dianping.xpbinderagent;

/**
 * A pager that page bindings can follow.
 */
public interface XPBinderPagerView {
    void addScrollListener(XPBinderScrollListener listener);

    void removeScrollListener(XPBinderScrollListener listener);
}
