package com.dianping.agentsdk.sectionrecycler.divider;

import com.dianping.agentsdk.framework.SeparatorLineInfo;
import com.dianping.shield.entity.CellType;

/**
 * Cells that set their own separator lines.
 */
public interface SeparatorLineInfoProvider {
    SeparatorLineInfo getSeparatorLineInfo(CellType cellType, int section, int row);
}
