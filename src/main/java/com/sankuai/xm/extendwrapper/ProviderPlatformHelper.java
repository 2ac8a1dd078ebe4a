/*
 * Adapts an ExtendProvider to PlatformHelper. Most methods forward to the provider, a few read
 * android.os.Build, and the rest return fixed values. It keeps no state besides the provider, so
 * each answer reflects the provider at the time of the call.
 */
package com.sankuai.xm.extendwrapper;

import android.os.Build;

import com.sankuai.xm.extend.ExtendProvider;
import com.sankuai.xm.extend.PlatformHelper;

/**
 * The platform facts and threads of an ExtendProvider, for the PlatformHelperWrapper of a host
 * whose provider gives no PlatformHelper of its own.
 */
public class ProviderPlatformHelper implements PlatformHelper {
    private final ExtendProvider provider;

    public ProviderPlatformHelper(ExtendProvider provider) {
        this.provider = provider;
    }

    @Override
    public String getDXDeviceId(boolean thirdId) {
        // thirdId is ignored, so the same device id comes back either way.
        return provider.getDeviceId();
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getPackageName() {
        return provider.getPackageName();
    }

    @Override
    public Thread newThread(String threadName, Runnable runnable) {
        return provider.newThread(threadName, runnable);
    }

    @Override
    public void setThreadPriority(Thread t, int priority) {
        provider.setThreadPriority(t, priority);
    }

    @Override
    public String getVersionName() {
        return provider.getVersion();
    }

    @Override
    public int getVersionCode() {
        return provider.getVersionCode();
    }

    @Override
    public String getAppVersionName() {
        // Same value as getVersionName, since both read provider.getVersion.
        return provider.getVersion();
    }

    @Override
    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getIspReal() {
        // Fixed 0, since the provider offers no carrier information.
        return 0;
    }

    @Override
    public int getNetType() {
        return provider.getNetworkType();
    }

    @Override
    public boolean hasNetwork() {
        return provider.isNetworkAvailable();
    }

    @Override
    public int detectNetwork() {
        return provider.getNetworkState();
    }

    @Override
    public boolean isUseVpn() {
        // Answers from the provider's proxy check.
        return provider.isProxyEnabled();
    }

    @Override
    public boolean isExistIpv6Address() {
        String ip = provider.getLocalIp(true);
        // True when the provider returns any non-empty local IPv6 address.
        return ip != null && !ip.isEmpty();
    }

    @Override
    public String getAPNName(boolean fixName) {
        // fixName is ignored, and anything that is not Wi-Fi counts as mobile, including no
        // network at all.
        return provider.isWifi() ? "wifi" : "mobile";
    }

    @Override
    public String getLocalIP() {
        return provider.getLocalIp(false);
    }

    @Override
    public void getLocalIpAsync(LocalIpCallback callback) {
        // Calls back at once on the caller's thread, before this method returns.
        callback.onLocalIp(provider.getLocalIp(false));
    }

    @Override
    public String getFilesSaveDir() {
        return provider.getXmDir();
    }

    @Override
    public String encodeBase64(byte[] bytes) {
        return provider.encodeBase64(bytes);
    }

    @Override
    public byte[] decodeBase64(String src) {
        return provider.decodeBase64(src);
    }

    @Override
    public short getServerOSType() {
        // Fixed 1 for both the server OS type and the server device type; getServerLongValue is
        // fixed at 0.
        return 1;
    }

    @Override
    public short getServerDeviceType() {
        return 1;
    }

    @Override
    public long getServerLongValue() {
        return 0;
    }
}
