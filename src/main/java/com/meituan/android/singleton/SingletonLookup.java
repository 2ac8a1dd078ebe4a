/*
 * Returns the value of a private lazy holder, or null while that holder is unset.
 */
package com.meituan.android.singleton;

public class SingletonLookup {
    private static LazySingleton<?> holder;

    public static Object get() {
        if (holder != null) {
            return holder.get();
        }
        return null;
    }
}
