/*
 * Holds a reference to a map set from outside rather than a copy, so reads and writes go straight
 * to that map and are seen by anyone else holding it.
 */
package com.meituan.passport.base.argument;

import java.util.Map;

/**
 * The arguments of one screen instance.
 */
public class ArgumentHolder {
    private final String owner;
    private Map<String, Object> arguments;

    public ArgumentHolder(String owner) {
        this.owner = owner;
    }

    public void setArguments(Map<String, Object> arguments) {
        this.arguments = arguments;
    }

    /**
     * setArguments must run before any accessor, or the map is null. get casts without a check, so
     * a wrong T only fails where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) arguments.get(key);
    }

    public void put(String key, Object value) {
        arguments.put(key, value);
    }

    public void remove(String key) {
        arguments.remove(key);
    }

    public boolean contains(String key) {
        return arguments.containsKey(key);
    }
}
