package com.sankuai.xm.base.util;

public class CollectionUtils {
    /**
     * Visits one element; returning true stops the walk.
     */
    public interface Visitor<T> {
        boolean visit(T t);
    }
}
