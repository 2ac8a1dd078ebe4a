package com.sankuai.xm.login.manager.lvs;

import java.util.List;

/**
 * The addresses kept by AddressCache with the rank ceiling they were ranked under.
 */
public class CacheSnapshot {
    private final int maxRank;
    private final List<LvsAddress> addresses;

    CacheSnapshot(int maxRank, List<LvsAddress> addresses) {
        this.maxRank = maxRank;
        this.addresses = addresses;
    }

    public int getMaxRank() {
        return maxRank;
    }

    public List<LvsAddress> getAddresses() {
        return addresses;
    }
}
