package com.dianping.shield.sectionrecycler;

/**
 * A sectioned list that tells its first visible item.
 */
public interface SectionRecyclerLayoutManager {
    int findFirstVisibleItemPosition(boolean completelyVisible);
}
