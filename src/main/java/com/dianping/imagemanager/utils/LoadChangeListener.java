package com.dianping.imagemanager.utils;

/**
 * The load callback under the name the image views take it.
 */
public interface LoadChangeListener extends ImageLoadCallback {
}
