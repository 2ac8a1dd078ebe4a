package com.dianping.monitor;

/**
 * Reports one call or event: time (0 = now), command, network and tunnel type, result code,
 * request and response bytes, duration in ms, and optionally the server ip and extra text.
 */
public interface MonitorService {
    void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend);
}
