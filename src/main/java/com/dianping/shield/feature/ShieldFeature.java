package com.dianping.shield.feature;

import com.dianping.shield.entity.PageDividerTheme;
import com.dianping.shield.entity.ScrollNode;

/**
 * What a shield page does for its agents: scroll to a cell, theme its dividers, tell how far it
 * has scrolled.
 */
public interface ShieldFeature {
    void scrollToNode(ScrollNode node);

    void setPageDividerTheme(PageDividerTheme theme);

    /** The page's vertical scroll offset (px). */
    int getScrollOffset();
}
