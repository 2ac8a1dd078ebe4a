package com.dianping.xpbinderagent;

import java.util.Map;

/**
 * A view that applies the bound properties no binder knows itself.
 */
public interface XPBinderPropertyView {
    void applyProperties(Map<String, Object> properties);
}
