package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.BottomViewSetter;

/**
 * Sections whose header hover at the bottom of the page, and the container that pins them there.
 */
public interface HeaderBottomHoverFeature {
    boolean isBottomHoverHeader(int section);

    BottomViewSetter getHeaderBottomViewSetter();
}
