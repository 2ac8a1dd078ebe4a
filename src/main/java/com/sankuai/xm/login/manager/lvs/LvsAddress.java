package com.sankuai.xm.login.manager.lvs;

/**
 * A long-connection server address with its rank (higher is tried first); fallback addresses
 * come from the long-link list and rank from 0 downwards.
 */
public class LvsAddress {
    private int ip;
    private short port;
    private String host;
    private int rank;
    private boolean fallback;
    private long lastFailTime;

    public static LvsAddress create(int ip, short port, String host) {
        LvsAddress address = new LvsAddress();
        address.ip = ip;
        address.port = port;
        address.host = host == null ? "" : host;
        return address;
    }

    public int getIp() {
        return ip;
    }

    public short getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /**
     * The host name, or the ip written out as a dotted quad when there is none.
     */
    public String getHostOrIp() {
        if (!host.isEmpty()) {
            return host;
        }
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }
}
