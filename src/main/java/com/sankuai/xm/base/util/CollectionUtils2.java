/*
 * Null-tolerant collection helpers: a null collection, map or array counts as empty and has size
 * 0.
 */
package com.sankuai.xm.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CollectionUtils2 {
    /**
     * Extends CollectionUtils.Visitor, so instances can be passed to ListenerStore's visit
     * methods.
     */
    public interface Visitor<T> extends CollectionUtils.Visitor<T> {
    }

    public interface Callback<T> {
        void accept(T t);
    }

    /**
     * Always returns a new, modifiable ArrayList, empty for a null array, unlike the fixed-size
     * view from Arrays.asList.
     */
    public static <T> List<T> asList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            Collections.addAll(list, array);
        }
        return list;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
