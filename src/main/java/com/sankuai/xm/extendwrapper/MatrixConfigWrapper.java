/*
 * Forwards config lookups and event records to a host-supplied MatrixConfig assigned by
 * WrapperRegistry, through a lazily created singleton. A missing target or an Exception is logged,
 * not thrown. In that case getConfig returns an empty string, and both event methods drop the
 * record.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.EventRecord;
import com.sankuai.xm.extend.MatrixConfig;
import com.sankuai.xm.log.LogUtil;

/**
 * ev适配器类
 *
 * @hide
 */
public class MatrixConfigWrapper implements MatrixConfig {
    private static MatrixConfigWrapper instance = null;

    public static MatrixConfigWrapper getInstance() {
        if (instance == null) {
            synchronized (MatrixConfigWrapper.class) {
                if (instance == null) {
                    instance = new MatrixConfigWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Volatile so an assignment made by initTargets on one thread is seen here; it is null before
     * that.
     */
    static volatile MatrixConfig target = null;

    private MatrixConfig getTarget() {
        return target;
    }

    @Override
    public String getConfig(String configName) {
        // Whatever the target returns is passed through, null included; the empty string is
        // returned only for a missing or failing target.
        try {
            MatrixConfig matrixConfig = getTarget();
            if (null == matrixConfig) {
                LogUtil.log("MatrixConfigWrapper::logEvent sTarget null");
            } else {
                return matrixConfig.getConfig(configName);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "MatrixConfigWrapper");
        }
        return "";
    }

    @Override
    public void logEvent(EventRecord eventRecord) {
        try {
            MatrixConfig matrixConfig = getTarget();
            if (null == matrixConfig) {
                LogUtil.log("MatrixConfigWrapper::logEvent sTarget null");
            } else {
                matrixConfig.logEvent(eventRecord);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "MatrixConfigWrapper");
        }
    }

    @Override
    public void logEventAsync(EventRecord eventRecord) {
        // Differs from logEvent only in which target method it calls; the wrapper itself calls the
        // target directly on the current thread.
        try {
            MatrixConfig matrixConfig = getTarget();
            if (null == matrixConfig) {
                LogUtil.log("MatrixConfigWrapper::logEvent sTarget null");
            } else {
                matrixConfig.logEventAsync(eventRecord);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "MatrixConfigWrapper");
        }
    }
}
