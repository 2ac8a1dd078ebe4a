package com.sankuai.meituan.page;

/**
 * Told when the list is scrolled to its loading edge or the failed footer is tapped.
 */
public interface ScrollLoadable {
    void onLoadMore();
}
