/*
 * Lazily creates a value once with double-checked locking on the instance, and returns the same
 * object from each later get.
 */
package com.meituan.android.singleton;

public abstract class LazySingleton<T> {
    private volatile T value;

    protected abstract T create();

    public T get() {
        if (this.value == null) {
            synchronized (this) {
                // The second check stops a thread that waited on the lock from calling create
                // again. A null result leaves the field empty, so the next get retries.
                if (this.value == null) {
                    this.value = create();
                }
            }
        }
        return this.value;
    }
}
