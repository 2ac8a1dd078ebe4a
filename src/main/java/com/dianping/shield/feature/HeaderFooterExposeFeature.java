package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;

/**
 * Section headers and footers that report their own exposure.
 */
public interface HeaderFooterExposeFeature {
    ExposeScope getExposeScope(int section, CellType cellType);

    int maxExposeCount(int section, CellType cellType);

    long stayDuration(int section, CellType cellType);

    long exposeDelay(int section, CellType cellType);

    void onExposed(int section, CellType cellType, int delayTime);
}
