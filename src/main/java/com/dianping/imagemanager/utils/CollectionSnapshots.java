package com.dianping.imagemanager.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A copy to iterate over while the original may change.
 */
public class CollectionSnapshots {
    public static <T> List<T> snapshot(Collection<T> collection) {
        synchronized (collection) {
            return new ArrayList<>(collection);
        }
    }
}
