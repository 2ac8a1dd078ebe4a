package com.dianping.picassoclient.monitor;

/**
 * Reports one call: its command, time (ms), status code and response size.
 */
public interface PicassoMonitorService {
    void report(String command, int elapsedTime, int statusCode, long responseSize);
}
