package com.calmeren.mtzp.base;

/** Build and environment settings of the app. */
public class AppConfig {
    /** The employer (B side) web app, opened after choosing "hiring". */
    public static String appListUrl = "https://m.mainsite.example/mtzp/b/applist";
    public static boolean loggingEnabled = false;
    /** 0 production, 1 test servers, 2 staging. */
    public static int envType = 0;
    /** Environment handed to the passport SDK. */
    public static int envTypeOverride = 0;
    public static boolean useTestServer = false;
}
