package com.dianping.shield.component.widgets.listener;

/**
 * Told when the content's offset changes: the offset now and the change (or pull distance).
 */
public interface ContentOffsetListener {
    void onOffsetChanged(int totalOffset, int offsetDiff);
}
