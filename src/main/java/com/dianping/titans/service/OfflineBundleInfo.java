package com.dianping.titans.service;

/**
 * The bundle a scope has installed: its hash.
 */
public final class OfflineBundleInfo {

    public final String hash;

    OfflineBundleInfo(String hash) {
        this.hash = hash;
    }
}
