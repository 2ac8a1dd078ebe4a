package com.meituan.android.common.locate.loader;

import android.text.TextUtils;

import com.meituan.android.common.locate.LocateConfig;
import com.meituan.android.common.locate.LocateManager;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * @file BaseLoader.java
 * Basic loader to deal with base things about location.
 */
public abstract class BaseLoader implements LoaderOptions {
    /**
     * Shared by every loader; each constructor that takes a listener replaces it for all
     * instances.
     */
    protected static LocateManager.Listener listener;
    /**
     * The configuration applied by setConfig.
     */
    LocateConfig config;
    /**
     * The flag to indicate whether we need to include GPS information.
     */
    protected boolean needGps = true;
    /**
     * Whether a gears location result needs bearing when the GPS location is lost.
     */
    protected boolean gearsResultNeedBearingWhenGpsLost = false;
    /**
     * Whether a gears location result always needs bearing.
     */
    protected boolean gearsResultNeedBearingForce = false;
    /**
     * The time span in msec within which a cached location is considered valid.
     */
    protected long cacheValidTime = 30000L;
    /**
     * The longest time span in msec that the cache may be used for.
     */
    protected long cacheValidTimeLong = 1800000L;
    protected long gpsMinTime = 1000L;
    protected float gpsMinDistance = 10.0F;
    protected long deliverInterval = 1000L;

    protected BaseLoader() {

    }

    public long getCacheValidTime() {
        return cacheValidTime;
    }

    protected BaseLoader(LocateManager.Listener listener) {
        this();
        BaseLoader.listener = listener;
    }

    /**
     * Each key is parsed on its own. A missing, empty, unparsable or out-of-range value leaves
     * that field at its current value. A null config is stored but changes no field.
     */
    public void setConfig(LocateConfig config) {
        this.config = config;
        if (config != null) {
            try {
                if (!TextUtils.isEmpty(config.get("IsGearsResultNeedBearingWhenGpsLost"))) {
                    // Case-sensitive: only exactly "TRUE" enables it, and any other non-empty
                    // value disables it.
                    gearsResultNeedBearingWhenGpsLost = TextUtils.equals("TRUE", config.get("IsGearsResultNeedBearingWhenGpsLost"));
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("isGearsResultNeedBearingForce"))) {
                    gearsResultNeedBearingForce = TextUtils.equals("TRUE", config.get("isGearsResultNeedBearingForce"));
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("isNeedGps"))) {
                    // Opposite rule: only exactly "FALSE" turns GPS off, and any other non-empty
                    // value turns it on.
                    needGps = !TextUtils.equals("FALSE", config.get("isNeedGps"));
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("cacheValidTime"))) {
                    long cvt = Long.parseLong(config.get("cacheValidTime"));
                    // Accepted only when strictly between 0 and 1800000.
                    if (1800000L > cvt && cvt > 0) {
                        cacheValidTime = cvt;
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("cacheValidTime"))) {
                    long cvtl = Long.parseLong(config.get("cacheValidTime"));

                    // Accepted only when strictly between 60000 and 1800000, so a value of 30000
                    // updates cacheValidTime but leaves this at 1800000.
                    if (1800000L > cvtl && cvtl > (long) 1000 * 60) {
                        cacheValidTimeLong = cvtl;
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("gpsMinTime"))) {
                    long gmt = Long.parseLong(config.get("gpsMinTime"));
                    // Inclusive range of 1000 to 3000.
                    if (1000L <= gmt
                            && gmt <= 3000L) {
                        gpsMinTime = gmt;
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("gpsMinDistance"))) {
                    float gmd = Float.parseFloat(config.get("gpsMinDistance"));
                    // NaN fails this comparison and is ignored.
                    if (gmd >= 0f) {
                        gpsMinDistance = gmd;
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
            try {
                if (!TextUtils.isEmpty(config.get("deliverInterval"))) {
                    long di = Long.parseLong(config.get("deliverInterval"));
                    // Values below 1000 are ignored.
                    if (di >= 1000L) {
                        deliverInterval = di;
                    }
                }
            } catch (Throwable e) {
                LogUtils.log(getClass(), e);
            }
        }
    }

    /**
     * Get the period of time in msec that we will allow Loader to be working.
     *
     * @return the promised period of time in msec
     */
    @Override
    public long getLocationTimeout() {
        long timeout = 60000; // <- default timeout
        if (config != null) {
            String timeoutStr = config.get("locationTimeout");
            if (!TextUtils.isEmpty(timeoutStr)) {
                try {
                    timeout = Long.parseLong(timeoutStr);
                    // Must be strictly below cacheValidTime, which setConfig may change. With the
                    // default 30000, "20000" is kept and "40000" falls back to 60000.
                    if (timeout < cacheValidTime && timeout > 0) { // Normal timeout.
                        // nothing
                    } else {
                        // abnormal input data, use default ones. Fool-proof.
                        timeout = 60000;
                    }
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                    timeout = 60000;
                }
            }
        }
        return timeout;
    }

    /**
     * Get the period of time in msec that we will wait first gps result.
     *
     * @return the promised period of time in msec
     */
    @Override
    public long getGpsFixFirstWait() {
        long wait = 0; // <- default wait
        if (config != null) {
            String waitStr = config.get("gpsFixFirstWait");
            if (!TextUtils.isEmpty(waitStr)) {
                try {
                    wait = Long.parseLong(waitStr);
                    // The bound is the resolved timeout, re-read on every call. With a timeout of
                    // 20000, "5000" is kept and "25000" becomes 0.
                    if (wait < getLocationTimeout() && wait > 0) { // Normal wait.
                        // nothing
                    } else {
                        // abnormal input data, use default ones. Fool-proof.
                        wait = 0;
                    }
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                    wait = 0;
                }
            }
        }
        return wait;
    }

    @Override
    public long getDeliverInterval() {
        return deliverInterval;
    }

    @Override
    public long getGpsMinTime() {
        return gpsMinTime;
    }

    @Override
    public float getGpsMinDistance() {
        return gpsMinDistance;
    }
}
