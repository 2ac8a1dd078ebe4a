/*
 * Supplies a long timestamp through getTimestamp to code that needs a time.
 */
package com.sankuai.android.favorite.rx.config;

public interface TimeSource {
    long getTimestamp();
}
