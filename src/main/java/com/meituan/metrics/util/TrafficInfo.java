/*
 * Holds one snapshot of sent and received byte counts in public mutable fields; the no-argument
 * constructor starts both at zero, and isValid rejects the -1 failure value.
 */
package com.meituan.metrics.util;

public class TrafficInfo {
    public long txBytes;
    public long rxBytes;

    public TrafficInfo() {
        this.txBytes = 0;
        this.rxBytes = 0;
    }

    public TrafficInfo(long txBytes, long rxBytes) {
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }

    @Override
    public String toString() {
        return "tx: " + this.txBytes + " bytes, rx:" + this.rxBytes + " bytes";
    }

    /**
     * -1 in either field marks a failed snapshot, as built by NetworkUtils.getTrafficSnapshot.
     */
    public boolean isValid() {
        return this.rxBytes != -1 && this.txBytes != -1;
    }
}
