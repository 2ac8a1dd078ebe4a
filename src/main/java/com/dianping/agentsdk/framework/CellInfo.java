package com.dianping.agentsdk.framework;

import com.dianping.shield.entity.ExposeInfo;
import com.dianping.shield.node.cellnode.CellLocation;
import com.dianping.shield.node.cellnode.ShieldSection;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Describes a module's cell: its name and who hears of its sections' exposure.
 */
public class CellInfo {
    public String name;
    public Function3<ShieldSection, CellLocation, ExposeInfo, Unit> sectionExposeListener;
}
