package com.dianping.xpbinderagent;

/**
 * A list view that keeps its own scroll offsets (pixels) for scroll bindings.
 */
public interface XPBinderScrollProvider extends XPBinderScrollable {
}
