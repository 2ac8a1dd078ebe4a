package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.BottomViewSetter;

/**
 * Sections whose footer hover at the bottom of the page, and the container that pins them there.
 */
public interface FooterBottomHoverFeature {
    boolean isBottomHoverFooter(int section);

    BottomViewSetter getFooterBottomViewSetter();
}
