package com.dianping.imagemanager.utils;

/**
 * The load callback under the name the Picasso image views take it.
 */
public interface OnLoadChangeListener extends LoadChangeListener {
}
