package com.dianping.xpbinderagent;

/**
 * Follows the paging of an XPBinderPagerView.
 */
public interface XPBinderScrollListener {
}
