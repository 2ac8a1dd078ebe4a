package com.dianping.shield.framework;

import com.dianping.agentsdk.framework.AgentListConfig;

/**
 * A page's agent list given as groups of module entries.
 */
public abstract class ShieldAgentListConfig implements AgentListConfig {
}
