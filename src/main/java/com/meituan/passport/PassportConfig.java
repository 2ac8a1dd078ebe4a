package com.meituan.passport;

/**
 * Settings of the passport SDK for this app: its key, the login modes and the passport server
 * host.
 */
public class PassportConfig {
    private static String appKey = "mtzp";
    private static String host = "https://open.passport-host.example";
    private static boolean secondaryMode = false;
    private static boolean primaryModeForced = false;
    private static boolean usePhoneCode = false;
    private static int phoneCodeType = 0;
    private static boolean carrierTipsEnabled = false;
    private static boolean policyDialogEnabled = true;
    private static boolean needRisk = false;
    private static int partner = -1;

    public static String getAppKey() {
        return appKey;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        PassportConfig.host = host;
    }

    public static boolean isSecondaryMode() {
        return secondaryMode;
    }

    public static boolean isPrimaryModeForced() {
        return primaryModeForced;
    }

    public static boolean isUsePhoneCode() {
        return usePhoneCode;
    }

    public static int getPhoneCodeType() {
        return phoneCodeType;
    }

    public static boolean isCarrierTipsEnabled() {
        return carrierTipsEnabled;
    }

    public static boolean isPolicyDialogEnabled() {
        return policyDialogEnabled;
    }

    public static void setNeedRisk(boolean needRisk) {
        PassportConfig.needRisk = needRisk;
    }

    public static void setPartner(int partner) {
        PassportConfig.partner = partner;
    }
}
