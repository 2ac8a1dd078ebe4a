package com.dianping.shield.debug;

/**
 * One module config: its name and its module keys, comma-separated, rows split by "|".
 */
public class ModuleKeyItem {
    public final String name;
    public final String keys;

    public ModuleKeyItem(String name, String keys) {
        this.name = name;
        this.keys = keys;
    }
}
