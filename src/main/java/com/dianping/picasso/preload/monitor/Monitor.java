package com.dianping.picasso.preload.monitor;

/**
 * Receives the preloader's measurements: key, time taken (ms), status code, value.
 */
public interface Monitor {
    void doMonitor(String key, int time, int code, long value);
}
