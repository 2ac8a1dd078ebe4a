package com.dianping.agentsdk.framework;

/**
 * An agent class and its index in the page, such as "03.005".
 */
public class AgentInfo {
    public Class agentClass;
    public String index;

    public AgentInfo(Class agentClass, String index) {
        this.agentClass = agentClass;
        this.index = index;
    }
}
