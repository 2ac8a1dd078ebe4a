package com.dianping.shield.bridge.feature

import com.dianping.shield.entity.AgentInfo

/**
 * Maps both ways between an agent's info and its position across the whole list.
 */
interface GlobalPositionProvider {

    /**
     * 由 globalPosition (position in list) 找对应的 agentInfo
     * @return AgentInfo?
     */
    fun getAgentInfoByGlobalPosition(position: Int): AgentInfo?

    /**
     * 找传入的agent在整个list中对应的位置
     * @param agentInfo: AgentInfo
     * @return Int
     */
    fun getNodeGlobalPosition(agentInfo: AgentInfo): Int

}
