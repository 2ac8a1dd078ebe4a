/*
 * Value key for registered agents that compares key, extraKey and namespace together, so equal
 * triples reach the same map entry; extraKey and namespace may be null, but key may not.
 */
package com.dianping.shield;

/**
 * 注册Agent的Key
 */

public class AgentRegisterKey {
    /**
     * These fields are public and mutable; changing one after the key is stored in a map changes
     * its hash and leaves that entry unreachable.
     */
    public String key;
    public String extraKey;
    public String namespace;

    public AgentRegisterKey(String key) {
        this.key = key;
    }

    public AgentRegisterKey(String key,String extraKey){
        this.key = key;
        this.extraKey = extraKey;
    }

    public AgentRegisterKey(String key,String extraKey,String namespace){
        this.key = key;
        this.extraKey = extraKey;
        this.namespace = namespace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentRegisterKey that = (AgentRegisterKey) o;

        if (!key.equals(that.key)) return false;
        if (extraKey != null ? !extraKey.equals(that.extraKey) : that.extraKey != null)
            return false;
        return namespace != null ? namespace.equals(that.namespace) : that.namespace == null;

    }

    @Override
    public int hashCode() {
        // key is used without a null check, so a key built with a null key string throws
        // NullPointerException here and in equals.
        int result = key.hashCode();
        result = 31 * result + (extraKey != null ? extraKey.hashCode() : 0);
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        return result;
    }
}
