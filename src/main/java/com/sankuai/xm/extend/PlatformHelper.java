/*
 * Contract through which the host supplies device identity, app versions, thread creation, network
 * status, local IP lookup, a files directory, Base64 coding and server type values;
 * ProviderPlatformHelper implements it from an ExtendProvider.
 */
package com.sankuai.xm.extend;

/**
 * Device, app and network facts the host gives the SDK (through PlatformHelperWrapper).
 *
 * @hide
 */
public interface PlatformHelper {
    String getDXDeviceId(boolean thirdId);

    String getDeviceModel();

    String getPackageName();

    Thread newThread(String threadName, Runnable runnable);

    void setThreadPriority(Thread t, int priority);

    String getVersionName();

    int getVersionCode();

    String getAppVersionName();

    String getReleaseVersion();

    int getIspReal();

    int getNetType();

    boolean hasNetwork();

    int detectNetwork();

    boolean isUseVpn();

    boolean isExistIpv6Address();

    String getAPNName(boolean fixName);

    String getLocalIP();

    void getLocalIpAsync(LocalIpCallback callback);

    String getFilesSaveDir();

    String encodeBase64(byte[] bytes);

    byte[] decodeBase64(String src);

    short getServerOSType();

    short getServerDeviceType();

    long getServerLongValue();

    /**
     * Receives the result of getLocalIpAsync; ProviderPlatformHelper calls it before that method
     * returns.
     */
    interface LocalIpCallback {
        void onLocalIp(String ip);
    }
}
