package com.dianping.xpbinderagent;

/**
 * A view that keeps its own scroll offsets (pixels) for scroll bindings.
 */
public interface XPBinderScrollable {
    int getXPBinderScrollX();

    int getXPBinderScrollY();
}
