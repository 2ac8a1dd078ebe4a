package com.dianping.ppbind.internal;

/**
 * Turns a bound property name into the name of its BindingProperty.
 */
public interface KeyNormalizer {
    String normalize(String key);
}
