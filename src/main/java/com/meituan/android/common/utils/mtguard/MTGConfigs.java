package com.meituan.android.common.utils.mtguard;

/** The guard SDK's version and server. */
public class MTGConfigs {
    /** The guard server (DFP and data reports) used when no server list was fetched. */
    public static volatile String server = "https://dfp.example";

    public static String getMtgVN() {
        return "1.1.0";
    }
}
