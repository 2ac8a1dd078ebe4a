package com.meituan.android.common.holmes;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The network traffic Holmes watches: URL prefixes, each with the tasks (inject params) that want it. */
public class HolmesManager {
    private static final Map<String, Set<String>> watches = new ConcurrentHashMap<>();

    public static void watch(String urlPrefix, String injectParam) {
        Set<String> params = watches.get(urlPrefix);
        if (params == null) {
            params = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            watches.put(urlPrefix, params);
        }
        params.add(injectParam);
    }

    public static void clear() {
        watches.clear();
    }

    /** The tasks watching this URL, or null when none does. */
    public static Set<String> getInjectParams(String url) {
        if (url == null || watches.isEmpty()) {
            return null;
        }
        Set<String> result = null;
        for (Map.Entry<String, Set<String>> entry : watches.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                if (result == null) {
                    result = new HashSet<>();
                }
                result.addAll(entry.getValue());
            }
        }
        return result;
    }
}
