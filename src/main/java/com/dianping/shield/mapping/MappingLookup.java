package com.dianping.shield.mapping;

import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.AgentsRegisterMapping;
import com.dianping.shield.ShieldMappingInterface;
import com.dianping.shield.framework.AgentEntry;

/**
 * Looks a key up in the mapping lists that AgentsRegisterMapping loaded or was given.
 */
public class MappingLookup {

    /**
     * The first mapping list's entry for the key (tried as given, then without its extraKey), or
     * null.
     */
    public static AgentEntry find(AgentRegisterKey key) {
        for (ShieldMappingInterface mapping : AgentsRegisterMapping.shieldMappingInterfaces) {
            AgentEntry entry = mapping.getAgent(key);
            if (entry == null && key.extraKey != null) {
                entry = mapping.getAgent(new AgentRegisterKey(key.key, null, key.namespace));
            }
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }
}
