package com.dianping.agentsdk.framework;

/**
 * The page (fragment) that holds the agents.
 */
public interface AgentHost {
}
