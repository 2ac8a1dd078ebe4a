package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A module told when it comes on screen (onAppear) and leaves it (onDisappear), and from where.
 */
public interface AppearanceFeature {
    void onAppear(ExposeScope scope, ScrollDirection direction);

    void onDisappear(ExposeScope scope, ScrollDirection direction);
}
