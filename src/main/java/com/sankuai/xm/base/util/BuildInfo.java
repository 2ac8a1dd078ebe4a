package com.sankuai.xm.base.util;

public class BuildInfo {
    /**
     * SDK platform type reported to the server: 1 is Android.
     */
    public static final int SDK_TYPE = 1;
}
