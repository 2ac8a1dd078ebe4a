package com.dianping.xpbinderagent;

/**
 * A node view that hands bindings its inner view.
 */
public interface XPBinderView extends XpbInnerViewHolder {
}
