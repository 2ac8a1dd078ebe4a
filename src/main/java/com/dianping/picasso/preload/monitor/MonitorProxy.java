/*
 * A singleton that forwards monitoring reports to a Monitor installed with setMonitor; until one
 * is installed, doMonitor calls are dropped silently.
 */
package com.dianping.picasso.preload.monitor;

public class MonitorProxy {

    private static MonitorProxy sInstance;

    private Monitor mMonitor;

    private MonitorProxy() {
    }

    public static MonitorProxy getInstance() {
        if (sInstance == null) {
            synchronized (MonitorProxy.class) {
                if (sInstance == null) {
                    sInstance = new MonitorProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * 监控
     *
     * @param key   监控key
     * @param time  耗时
     * @param code  状态码
     * @param value 上报值
     */
    public void doMonitor(String key, int time, int code, long value) {
        // Unlike the log proxy there is no default, so reports made before setMonitor are lost.
        if (mMonitor != null) {
            mMonitor.doMonitor(key, time, code, value);
        }
    }

    public void setMonitor(Monitor monitor) {
        this.mMonitor = monitor;
    }
}
