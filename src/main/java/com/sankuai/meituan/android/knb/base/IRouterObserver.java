package com.sankuai.meituan.android.knb.base;

import android.content.Context;
import android.content.Intent;

/**
 * A router that may take the intents PageNavigator forwards.
 */
public interface IRouterObserver {

    /**
     * True if the intent is to open in this router's page.
     */
    boolean onRoute(Context context, Intent intent);
}
