package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * Rows that report their own exposure: scope, how often, how long they must stay, the delay, and
 * the key that tells a row apart.
 */
public interface RowExposeFeature {
    ExposeScope getExposeScope(int section, int row);

    int maxExposeCount(int section, int row);

    long stayDuration(int section, int row);

    long exposeDelay(int section, int row);

    /** The row was exposed (for the given delay, ms). */
    void onExposed(int section, int row, int delayTime);

    Object getExposeKey(int section, int row);
}
