package com.dianping.shield.bridge.feature;

/**
 * Part of the feature bridge: the page's scroll state.
 */
public interface ScrollStateProvider {
}
