/*
 * Lets an object receive the HoloAgent it should work with.
 */
package com.dianping.gcdynamicmodule.protocols;

import com.dianping.agentsdk.agent.HoloAgent;

public interface HoloAgentAware {
    void setHoloAgent(HoloAgent holoAgent);
}
