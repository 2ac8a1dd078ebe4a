package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * Rows that report their own exposure: scope, how often, how long they must stay, the delay, and
 * the key that tells a row apart.
 */
public interface RowExposeFeature {
    ExposeScope c(int section, int row);

    int d(int section, int row);

    long e(int section, int row);

    long f(int section, int row);

    /** The row was exposed (for the given delay, ms). */
    void a(int section, int row, int delayTime);

    Object a(int section, int row);
}
