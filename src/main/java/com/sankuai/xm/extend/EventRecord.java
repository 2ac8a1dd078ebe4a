package com.sankuai.xm.extend;

/**
 * Told when a remote config it registered for has changed.
 *
 * @hide
 */
public interface EventRecord {
    void onConfigChanged();
}
