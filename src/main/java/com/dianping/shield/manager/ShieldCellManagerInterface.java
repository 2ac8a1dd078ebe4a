package com.dianping.shield.manager;

import com.dianping.agentsdk.framework.Agent;
import com.dianping.shield.feature.HotZoneListener;

import java.util.Map;

/**
 * A cell manager that keeps view-type ids per host (cells, headers, footers and their kinds) and
 * hot-zone watchers of agents.
 */
public interface ShieldCellManagerInterface {
    Map<String, Integer> b(String hostName);

    Map<String, Integer> c(String hostName);

    Map<String, Integer> d(String hostName);

    Map<String, Integer> e(String hostName);

    Map<String, Integer> f(String hostName);

    Map<String, Integer> g(String hostName);

    void a(Agent agent, HotZoneListener listener, boolean includeHeader, boolean includeFooter);

    void a(HotZoneListener listener);
}
