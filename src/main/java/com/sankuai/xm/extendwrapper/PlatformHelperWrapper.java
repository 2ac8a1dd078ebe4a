/*
 * Adapts PlatformHelper calls to a delegate held in the static volatile field sTarget, reached
 * through a lazily created singleton. Each method reads the delegate once into a local, forwards
 * the call with its arguments unchanged and returns the delegate's result. If the delegate is
 * null, the method logs an error and returns a fixed default: an empty string, 0, false or null.
 * If the delegate throws an Exception, the method logs it under the class tag and returns the same
 * default. The instance itself has no fields, so all instances share the one delegate, and calls
 * give real results only after sTarget has been assigned.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.PlatformHelper;
import com.sankuai.xm.log.Logger;

public class PlatformHelperWrapper implements PlatformHelper {
    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each constructing
     * one.
     */
    public static PlatformHelperWrapper getInstance() {
        if (sInstance == null) {
            synchronized (PlatformHelperWrapper.class) {
                if (sInstance == null) {
                    sInstance = new PlatformHelperWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the volatile field once; callers keep the result in a local so the null check and the
     * call below use the same reference even if sTarget is reassigned between them.
     */
    private PlatformHelper getTarget() {
        return sTarget;
    }

    @Override
    public String getDXDeviceId(boolean thirdId) {
        // Stays "" when there is no delegate or the delegate throws, so in those cases callers get
        // an empty string rather than null.
        String deviceId = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                deviceId = target.getDXDeviceId(thirdId);
            } else {
                Logger.error("PlatformHelperWrapper::getDXDeviceId sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return deviceId;
    }

    @Override
    public String getDeviceModel() {
        String model = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                model = target.getDeviceModel();
            } else {
                Logger.error("PlatformHelperWrapper::getDeviceModel sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return model;
    }

    @Override
    public String getPackageName() {
        String name = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                name = target.getPackageName();
            } else {
                Logger.error("PlatformHelperWrapper::getPackageName sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return name;
    }

    @Override
    public Thread newThread(String threadName, Runnable runnable) {
        // Stays null without a delegate or on failure, so a caller that calls start() on the
        // result must check for null first.
        Thread thread = null;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                thread = target.newThread(threadName, runnable);
            } else {
                Logger.error("PlatformHelperWrapper::newThread sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return thread;
    }

    @Override
    public void setThreadPriority(Thread t, int priority) {
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                target.setThreadPriority(t, priority);
            } else {
                Logger.error("PlatformHelperWrapper::setThreadPriority sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
    }

    @Override
    public String getVersionName() {
        String versionName = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                versionName = target.getVersionName();
            } else {
                Logger.error("PlatformHelperWrapper::getVersionName sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return versionName;
    }

    @Override
    public int getVersionCode() {
        // A result of 0 can't be told apart from a delegate that actually returned 0; only the
        // logs show which case happened.
        int versionCode = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                versionCode = target.getVersionCode();
            } else {
                Logger.error("PlatformHelperWrapper::getVersionCode sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return versionCode;
    }

    @Override
    public String getAppVersionName() {
        String appVer = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                appVer = target.getAppVersionName();
            } else {
                Logger.error("PlatformHelperWrapper::getAppVersionName sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return appVer;
    }

    @Override
    public String getReleaseVersion() {
        String relVer = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                relVer = target.getReleaseVersion();
            } else {
                Logger.error("PlatformHelperWrapper::getReleaseVersion sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return relVer;
    }

    @Override
    public int getIspReal() {
        // 0 is the default both with no delegate and when the delegate throws.
        int isp = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                isp = target.getIspReal();
            } else {
                Logger.error("PlatformHelperWrapper::getIspReal sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return isp;
    }

    @Override
    public int getNetType() {
        int netType = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                netType = target.getNetType();
            } else {
                Logger.error("PlatformHelperWrapper::getNetType sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return netType;
    }

    @Override
    public boolean hasNetwork() {
        // Without a delegate this reports no network, so callers that gate work on it will skip
        // that work.
        boolean hasNetwork = false;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                hasNetwork = target.hasNetwork();
            } else {
                Logger.error("PlatformHelperWrapper::hasNetwork sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return hasNetwork;
    }

    @Override
    public int detectNetwork() {
        int network = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                network = target.detectNetwork();
            } else {
                Logger.error("PlatformHelperWrapper::detectNetwork sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return network;
    }

    @Override
    public boolean isUseVpn() {
        boolean useVpn = false;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                useVpn = target.isUseVpn();
            } else {
                Logger.error("PlatformHelperWrapper::isUseVpn sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return useVpn;
    }

    @Override
    public boolean isExistIpv6Address() {
        boolean isExistIpv6Address = false;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                isExistIpv6Address = target.isExistIpv6Address();
            } else {
                Logger.error("PlatformHelperWrapper::isExistIpv6Address sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return isExistIpv6Address;
    }

    @Override
    public String getAPNName(boolean fixName) {
        String apn = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                apn = target.getAPNName(fixName);
            } else {
                Logger.error("PlatformHelperWrapper::getAPNName sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return apn;
    }

    @Override
    public String getLocalIP() {
        String localIp = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                localIp = target.getLocalIP();
            } else {
                Logger.error("PlatformHelperWrapper::getLocalIP sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return localIp;
    }

    @Override
    public void getLocalIpAsync(PlatformHelper.LocalIpCallback callback) {
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                target.getLocalIpAsync(callback);
            } else {
                Logger.error("PlatformHelperWrapper::getLocalIpAsync sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
    }

    @Override
    public String getFilesSaveDir() {
        String filesDir = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                filesDir = target.getFilesSaveDir();
            } else {
                Logger.error("PlatformHelperWrapper::getFilesSaveDir sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return filesDir;
    }

    @Override
    public String encodeBase64(byte[] bytes) {
        String base64 = "";
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                base64 = target.encodeBase64(bytes);
            } else {
                Logger.error("PlatformHelperWrapper::encodeBase64 sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return base64;
    }

    @Override
    public byte[] decodeBase64(String src) {
        // Unlike the string methods, the default here is null rather than an empty array, so
        // callers must null-check before reading the bytes.
        byte[] bytes = null;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                bytes = target.decodeBase64(src);
            } else {
                Logger.error("PlatformHelperWrapper::decodeBase64 sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return bytes;
    }

    @Override
    public short getServerOSType() {
        // Both server type getters fall back to 0 when the delegate is missing or throws.
        short osType = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                osType = target.getServerOSType();
            } else {
                Logger.error("PlatformHelperWrapper::getServerOSType sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return osType;
    }

    @Override
    public short getServerDeviceType() {
        short deviceType = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                deviceType = target.getServerDeviceType();
            } else {
                Logger.error("PlatformHelperWrapper::getServerDeviceType sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return deviceType;
    }

    @Override
    public long getServerLongValue() {
        // Falls back to 0 when the delegate is missing or throws.
        long serverLong = 0;
        try {
            PlatformHelper target = getTarget();
            if (target != null) {
                serverLong = target.getServerLongValue();
            } else {
                Logger.error("PlatformHelperWrapper::getServerDeviceType sTarget null");
            }
        } catch (Exception exception) {
            Logger.exception(exception, "PlatformHelperWrapper");
        }
        return serverLong;
    }

    /**
     * Package-private and static, so only code in this package can assign it, and every instance
     * sees the same value; volatile so that an assignment made on one thread is visible to later
     * reads on other threads. It is null until assigned.
     */
    static volatile PlatformHelper sTarget = null;
    /**
     * Holds the single instance; it is set only inside the synchronized block of getInstance.
     */
    private static PlatformHelperWrapper sInstance;
}
