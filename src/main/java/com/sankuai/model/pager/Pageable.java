/*
 * Describes paged data that reports its item count and combines with another page.
 */
package com.sankuai.model.pager;

public interface Pageable<D> {

    int getCount();

    Pageable<D> merge(Pageable<D> other);
}
