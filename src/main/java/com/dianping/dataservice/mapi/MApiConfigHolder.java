/*
 * Process-wide MApiConfigProvider slot; volatile so other threads see the latest set; null until
 * set.
 */
package com.dianping.dataservice.mapi;

public class MApiConfigHolder {
    private static volatile MApiConfigProvider provider;

    public static MApiConfigProvider get() {
        return provider;
    }

    public static void set(MApiConfigProvider p) {
        provider = p;
    }
}
