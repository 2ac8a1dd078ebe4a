package com.dianping.eunomia;

/**
 * A module of the layout config: its name, its type (0 = native) and the Picasso URL of a typed
 * module.
 */
public class ModuleEntry {
    public String id;
    public int type;
    public String uri;
}
