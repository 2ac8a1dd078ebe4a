package com.meituan.passport.base.argument;

/**
 * A screen that keeps named arguments for its parts.
 */
public interface ArgumentProvider {
    <T> T getArgument(String key);

    void putArgument(String key, Object value);

    void removeArgument(String key);

    boolean hasArgument(String key);
}
