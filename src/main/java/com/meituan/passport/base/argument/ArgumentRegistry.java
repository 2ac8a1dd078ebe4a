package com.meituan.passport.base.argument;

import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of all live passport screens, keyed by screen instance; they outlive the
 * recreation of a screen and are moved to the new instance's key.
 */
public class ArgumentRegistry {
    private static final ArgumentRegistry INSTANCE = new ArgumentRegistry();
    private final Map<String, Map<String, Object>> arguments = new HashMap<>();

    public static ArgumentRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized Map<String, Object> getArguments(String key) {
        Map<String, Object> map = arguments.get(key);
        if (map == null) {
            map = new HashMap<>();
            arguments.put(key, map);
        }
        return map;
    }

    public synchronized void move(String from, String to) {
        Map<String, Object> map = arguments.remove(from);
        if (map != null) {
            arguments.put(to, map);
        }
    }

    public synchronized void remove(String key) {
        arguments.remove(key);
    }
}
