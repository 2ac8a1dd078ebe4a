package com.sankuai.meituan.page;

/**
 * A page that knows how many items there are in all (0 when unknown).
 */
public interface Countable {
    int getCount();
}
