package com.dianping.shield.framework;

/**
 * A module key and the agent that serves it, given as a class or as a class name.
 */
public class AgentEntry implements Cloneable {
    public String key;
    public Class agentClass;
    public String agentPath;

    public AgentEntry(String key, Class agentClass) {
        this.key = key;
        this.agentClass = agentClass;
    }

    public AgentEntry(String key, String agentPath) {
        this.key = key;
        this.agentPath = agentPath;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
