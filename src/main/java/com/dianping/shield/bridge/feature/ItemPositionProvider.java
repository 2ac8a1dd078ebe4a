package com.dianping.shield.bridge.feature;

/**
 * Part of the feature bridge: positions of items in the page.
 */
public interface ItemPositionProvider {
}
