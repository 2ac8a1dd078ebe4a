/*
 * Accepts every crash: it returns true for any type, thread, throwable and config.
 */
package com.meituan.snare;

import android.support.annotation.NonNull;

@Deprecated
public class DefaultStrategy implements Strategy {
    @Override
    public synchronized boolean shouldHandle(int type, Thread thread, Throwable e,@NonNull SnareConfig snareConfig) {
        return true;
    }
}
