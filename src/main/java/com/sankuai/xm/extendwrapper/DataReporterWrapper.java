/*
 * Forwards monitoring reports to a host-supplied DataReporter set through WrapperRegistry. Every
 * Throwable is caught and logged, so a report never throws to its caller. Event and stat
 * parameters are copied into a fresh map tagged with a fixed service id before they are forwarded.
 * The singleton is created lazily by the holder-class idiom.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.DataReporter;
import com.sankuai.xm.log.LogUtil;
import com.sankuai.xm.monitor.cat.CatEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * DataReporterWrapper
 *
 * @hide
 */
public class DataReporterWrapper implements DataReporter {

    /**
     * Volatile, package-visible slot written by WrapperRegistry.initTargets; while it is null,
     * reports are only logged locally.
     */
    static volatile DataReporter target;

    private DataReporterWrapper() {
    }

    private DataReporter getTarget() {
        return target;
    }

    @Override
    public void reportCat(CatEvent catEvent) {
        try {
            DataReporter dataReporter = getTarget();
            if (dataReporter == null) {
                LogUtil.log("DataReportCatWrapper::report sTarget null");
            } else {
                dataReporter.reportCat(catEvent);
            }
        } catch (Throwable e) {
            LogUtil.logException(e, "DataReporterWrapper");
        }
    }

    @Override
    public void reportEvent(String id, Map<String, Object> param) {
        try {
            DataReporter dataReporter = getTarget();
            if (dataReporter == null) {
                LogUtil.log("DataReportCatWrapper::report sTarget null");
            } else {
                // The tagged copy is forwarded, not the caller's map itself.
                dataReporter.reportEvent(id, withServiceId(param));
            }
        } catch (Throwable e) {
            LogUtil.logException(e, "DataReporterWrapper");
        }
    }

    @Override
    public void reportStat(String key, Map<String, Object> param) {
        try {
            DataReporter dataReporter = getTarget();
            if (dataReporter == null) {
                LogUtil.log("DataReportCatWrapper::report sTarget null");
            } else {
                dataReporter.reportStat(key, withServiceId(param));
            }
        } catch (Throwable e) {
            LogUtil.logException(e, "DataReporterWrapper");
        }
    }

    @Override
    public void reportValue(long key, long value) {
        try {
            DataReporter dataReporter = getTarget();
            if (dataReporter == null) {
                LogUtil.log("DataReportCatWrapper::report sTarget null");
            } else {
                dataReporter.reportValue(key, value);
            }
        } catch (Throwable e) {
            LogUtil.logException(e, "DataReporterWrapper");
        }
    }

    /**
     * Builds a new HashMap so the caller's map is left unchanged, and a null param gives a map
     * holding only serviceid. If the caller already set serviceid, it is overwritten with "4".
     */
    private static Map<String, Object> withServiceId(Map<String, Object> param) {
        Map<String, Object> params = new HashMap<>();
        if (param != null) {
            params.putAll(param);
        }
        params.put("serviceid", "4");
        return params;
    }

    public static DataReporterWrapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is built the first time getInstance touches this class, and class
     * initialisation guarantees that happens only once.
     */
    private static final class InstanceHolder {
        final static DataReporterWrapper instance = new DataReporterWrapper();
    }
}
