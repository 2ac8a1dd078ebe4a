package com.dianping.shield.component.widgets.listener;

/**
 * Told when the list's height animates to a new value.
 */
public interface HeightAnimListener {
    void onHeightChanged(int height);
}
