/*
 * Adds a timestamp, type and key to TrafficInfo's byte counts. TrafficManager expires records by
 * timestamp.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.util.TrafficInfo;

public class TrafficRecord extends TrafficInfo {
    long timestamp;
    int type;
    String key;

    @Override
    public String toString() {
        return "TrafficRecord{" +
                "type:" + type +
                ", tx:" + txBytes + " bytes" +
                ", rx:" + rxBytes +
                '}';
    }
}
