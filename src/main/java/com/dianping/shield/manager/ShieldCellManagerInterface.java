package com.dianping.shield.manager;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.shield.feature.HotZoneListener;

import java.util.Map;

/**
 * A cell manager that keeps view-type ids per host (cells, headers, footers and their kinds) and
 * hot-zone watchers of agents.
 */
public interface ShieldCellManagerInterface {
    Map<String, Integer> getCellReuseIdentifierMap(String hostName);

    Map<String, Integer> getHeaderReuseIdentifierMap(String hostName);

    Map<String, Integer> getFooterReuseIdentifierMap(String hostName);

    Map<String, Integer> getCellReuseIdentifierCellTypeMap(String hostName);

    Map<String, Integer> getHeaderReuseIdentifierCellTypeMap(String hostName);

    Map<String, Integer> getFooterReuseIdentifierCellTypeMap(String hostName);

    void addHotZoneListener(Agent agent, HotZoneListener listener, boolean includeHeader, boolean includeFooter);

    void removeHotZoneListener(HotZoneListener listener);
}
