package com.dianping.shield;

import com.dianping.shield.framework.AgentEntry;

/**
 * A list of module mappings (key to agent class) that a package hands to the agent registry.
 */
public interface ShieldMappingInterface {

    /**
     * The agent this mapping holds for the key, or null.
     */
    AgentEntry getAgent(AgentRegisterKey key);
}
