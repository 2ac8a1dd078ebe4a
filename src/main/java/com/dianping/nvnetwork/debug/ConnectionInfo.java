package com.dianping.nvnetwork.debug;

/**
 * One long connection as shown on the debug panel; keyed by id.
 */
public class ConnectionInfo {
    public String id;
    public String ip;
    public String city;
    public String status;
    public double rate;
    public int ack;
    public int rtt;
    public int requestCount;
    public double score;

    /**
     * Takes the other's figures; keeps this city when the other has none.
     */
    public void update(ConnectionInfo other) {
        ip = other.ip;
        if (other.city != null) {
            city = other.city;
        }
        status = other.status;
        rate = other.rate;
        ack = other.ack;
        rtt = other.rtt;
        requestCount = other.requestCount;
        score = other.score;
    }
}
