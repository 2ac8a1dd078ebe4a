/*
 * Contract for looking up an agent by its string index.
 */
package com.dianping.shield.bridge.feature

import com.dianping.agentsdk.framework.Agent

interface AgentFinder {

    /**
     * 由indexPath找到对应的agent
     * @return Agent
     */
    fun findAgent(index: String): Agent?

}
