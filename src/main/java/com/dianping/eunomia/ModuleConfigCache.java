/*
 * A process-wide map from module id to ModuleEntry, filled while configs are built. It is created
 * lazily through the holder class; a later put for the same id replaces the earlier entry.
 */
package com.dianping.eunomia;

import java.util.HashMap;
import java.util.Map;

public class ModuleConfigCache {
    private Map<String, ModuleEntry> entries;

    private ModuleConfigCache() {
        this.entries = new HashMap();
    }

    public static ModuleConfigCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void put(String moduleId, ModuleEntry entry) {
        this.entries.put(moduleId, entry);
    }

    public ModuleEntry get(String moduleId) {
        return this.entries.get(moduleId);
    }

    private static class InstanceHolder {
        private static ModuleConfigCache INSTANCE = new ModuleConfigCache();
    }
}
