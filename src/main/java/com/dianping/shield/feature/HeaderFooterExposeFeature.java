package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;

/**
 * Section headers and footers that report their own exposure.
 */
public interface HeaderFooterExposeFeature {
    ExposeScope a(int section, CellType cellType);

    int b(int section, CellType cellType);

    long c(int section, CellType cellType);

    long d(int section, CellType cellType);

    void a(int section, CellType cellType, int delayTime);
}
