package com.dianping.monitor.impl;

import android.content.Context;
import android.util.Log;

import com.dianping.monitor.MonitorService;

/**
 * Base monitor of an app id. Stand-in for the monitoring service, which cannot be reached here:
 * each record is written to the log (tag "monitor") instead of being uploaded.
 */
public abstract class MonitorConfig implements MonitorService {
    public static boolean DEBUG = false;

    private final int appId;

    public MonitorConfig(Context context, int appId) {
        this.appId = appId;
    }

    /**
     * The id of this installation sent with the records.
     */
    protected abstract String getUnionid();

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null, null);
    }

    /**
     * Records the addresses a host resolved to (null: it did not resolve).
     */
    public void uploadDNS(String host, java.util.List<String> addresses) {
        Log.i("monitor", appId + "\tdns\t" + host + "\t" + (addresses == null ? "" : android.text.TextUtils.join(",", addresses))
                + "\t" + getUnionid());
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {
        Log.i("monitor", appId + "\t" + (time == 0 ? System.currentTimeMillis() : time) + "\t" + command + "\t"
                + network + "\t" + tunnel + "\t" + code + "\t" + requestBytes + "\t" + responseBytes + "\t"
                + responseTime + "\t" + (ip == null ? "" : ip) + "\t" + (extend == null ? "" : extend) + "\t" + getUnionid());
    }

    /** A record of which a share (samplingRate of 100) is kept. */
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend);
    }

    /** Starts timing the steps of an event (such as a page load). */
    public void startEvent(String event) {
        Log.i("monitor", appId + "\tstart\t" + event);
    }

    /** A step of the event is reached. */
    public void addEvent(String event, int step) {
        Log.i("monitor", appId + "\tstep\t" + event + "\t" + step);
    }

    /** The event is over: its steps are sent. */
    public void sendEvent(String event) {
        Log.i("monitor", appId + "\tsend\t" + event);
    }
}
