/*
 * Declares a lookup that returns the cell info for a given section and row.
 */
package com.dianping.agentsdk.sectionrecycler.section;

import com.dianping.agentsdk.framework.CellInfo;

public interface CellProvider {
    CellInfo getCellInfo(int section, int row);
}
