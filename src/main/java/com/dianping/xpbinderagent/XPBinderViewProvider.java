package com.dianping.xpbinderagent;

/**
 * A list view that hands bindings its inner view.
 */
public interface XPBinderViewProvider extends XpbInnerViewHolder {
}
