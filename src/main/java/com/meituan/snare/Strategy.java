package com.meituan.snare;

/**
 * Returning false skips that config's provider and reporter for this crash.
 */
@Deprecated
public interface Strategy {
    //type 为 1 表示 java 崩溃，否则为 2
    boolean shouldHandle(int type, Thread thread, Throwable e, SnareConfig config);
}
