package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A module told when it comes on screen (a) and leaves it (b), and from where.
 */
public interface AppearanceFeature {
    void a(ExposeScope scope, ScrollDirection direction);

    void b(ExposeScope scope, ScrollDirection direction);
}
