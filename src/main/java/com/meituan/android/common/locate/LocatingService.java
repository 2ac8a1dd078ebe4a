package com.meituan.android.common.locate;

/**
 * A location service that pushes each fix it takes to its listeners as a LocationInfo.
 */
public interface LocatingService {
    /**
     * @param listener told of every fix from now on
     * @param withLast whether the newest fix already taken is handed over at once
     */
    void addListener(LocationInfo.Listener listener, boolean withLast);
}
