package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.BottomViewSetter;

/**
 * Sections whose cells hover at the bottom of the page, and the container that pins them there.
 */
public interface CellBottomHoverFeature {
    boolean isBottomHoverCell(int section);

    BottomViewSetter getCellBottomViewSetter();
}
