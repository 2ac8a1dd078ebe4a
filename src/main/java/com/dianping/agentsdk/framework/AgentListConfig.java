package com.dianping.agentsdk.framework;

import com.dianping.shield.framework.AgentEntry;

import java.util.ArrayList;

/**
 * A list of agents for a page (or for a container agent): used when it shouldShow(); its groups
 * of agents in page order.
 */
public interface AgentListConfig {
    boolean shouldShow();

    ArrayList<ArrayList<AgentEntry>> getAgentGroupConfig();
}
