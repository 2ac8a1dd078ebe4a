package com.meituan.passport;

import com.meituan.passport.plugins.PassportPlugins;

/**
 * Settings of the passport SDK for this app: its key, the login modes and the passport server
 * host.
 */
public class PassportConfig {
    private static String appKey = "mtzp";
    private static final String[] ENV_HOSTS = {"https://open.passport-host.example",
            "https://open.passport-test.example", "https://open.passport-st.example"};
    private static String host;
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

    /**
     * The host set here, else the one of the app's server environment (network config plugin).
     */
    public static String getHost() {
        if (host != null) {
            return host;
        }
        int env = PassportPlugins.getInstance().getNetworkConfigPlugin().getEnvType();
        return ENV_HOSTS[env >= 0 && env < ENV_HOSTS.length ? env : 0];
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
