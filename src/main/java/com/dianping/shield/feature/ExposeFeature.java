package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * A module's cells that report their exposure: onExposed(section) when a section comes on
 * screen, at most maxExposeCount() times.
 */
public interface ExposeFeature {
    ExposeScope getExposeScope();

    int maxExposeCount();

    long exposeDuration();

    long stayDuration();

    void onExposed(int section);
}
