package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dianping.shield.framework.AgentEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgentsRegisterMappingTest {

    @Test
    public void registeredAgentsAreFoundAsCopies() {
        AgentsRegisterMapping mapping = AgentsRegisterMapping.getInstance();
        mapping.registerAgent("t_header", String.class);
        mapping.registerAgent("t_list", "com.example.ListAgent", "big", "shop");

        AgentEntry header = mapping.getAgent("t_header");
        assertSame(String.class, header.agentClass);
        assertNotSame(header, mapping.getGlobalAgentMap().get(new AgentRegisterKey("t_header")));
        assertEquals("com.example.ListAgent", mapping.getAgent("t_list", "big", "shop").agentPath);
        // an unknown extraKey falls back to the entry registered without one
        assertSame(String.class, mapping.getAgent("t_header", "other").agentClass);
        assertNull(mapping.getAgent("t_header", "NA"));
        assertNull(mapping.getAgent("t_list", "big", "other"));
    }

    @Test
    public void agentRegisteredByNameInANamespaceIsFoundInThatNamespace() {
        AgentsRegisterMapping mapping = AgentsRegisterMapping.getInstance();
        mapping.registerAgent("t_ns", "com.example.ShopAgent", "shop");
        assertEquals("com.example.ShopAgent", mapping.getAgent("t_ns", null, "shop").agentPath);
    }

    @Test
    public void mappingListsWinOverLocalEntries() {
        AgentsRegisterMapping mapping = AgentsRegisterMapping.getInstance();
        mapping.registerAgent("t_mapped", Integer.class);
        final AgentEntry mapped = new AgentEntry("t_mapped", Long.class);
        mapping.addShieldMapping(new ShieldMappingInterface() {
            @Override
            public AgentEntry getAgent(AgentRegisterKey key) {
                return "t_mapped".equals(key.key) && key.extraKey == null ? mapped : null;
            }
        });
        assertSame(mapped, mapping.getAgent("t_mapped"));
        assertSame(mapped, mapping.getAgent("t_mapped", "x"));
    }
}
