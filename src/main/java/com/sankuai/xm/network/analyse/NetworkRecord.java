/*
 * Captures one HTTP attempt's exception name and message, network type and state, stamped with its
 * creation time. Null exception text is stored as an empty string, so getKey and getMessage never
 * return null.
 */
package com.sankuai.xm.network.analyse;

/**
 * Outcome of one HTTP attempt for NetworkAnalyser; the key is the exception, so successful
 * attempts (no exception) have an empty key.
 */
public class NetworkRecord {
    private final long time = System.currentTimeMillis();
    private String exceptionName = "";
    private String exceptionMessage = "";
    /**
     * -1 until setNetworkType is called.
     */
    private int networkType = -1;
    private int networkState;

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName == null ? "" : exceptionName;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage == null ? "" : exceptionMessage;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setNetworkState(int networkState) {
        this.networkState = networkState;
    }

    public String getKey() {
        return exceptionName;
    }

    public long getTime() {
        return time;
    }

    public int getNetType() {
        return networkType;
    }

    public String getMessage() {
        // The exception name and message joined by a colon.
        return exceptionName + ":" + exceptionMessage;
    }

    /**
     * Returns the network state as decimal text, e.g. "0" when it was never set.
     */
    public String getIp() {
        return String.valueOf(networkState);
    }
}
