/*
 * Supplies the context, business id, environment and located city that FmpManager.init reads.
 */
package com.meituan.android.fmp;

import android.content.Context;

public interface FmpConfig {
    Context getContext();

    int getBizId();

    String getChannel();

    String getEnvironment();

    String getLocatedCity();

    boolean isDebug();
}
