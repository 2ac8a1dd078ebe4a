package com.meituan.android.cipstorage;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Names one MMKV: a channel, a namespace in it and the process whose copy it is. Equal configs
 * share one open MMKV; lastUsed (a running count of uses) orders them for eviction.
 */
class StorageConfig {
    private static final AtomicLong uses = new AtomicLong();
    final String channel;
    final String namespace;
    final ProcessName process;
    volatile long lastUsed;

    StorageConfig(String channel, String namespace, ProcessName process) {
        this.channel = channel;
        this.namespace = namespace;
        this.process = process;
        markUsed();
    }

    void markUsed() {
        lastUsed = uses.incrementAndGet();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StorageConfig)) {
            return false;
        }
        StorageConfig other = (StorageConfig) o;
        return channel.equals(other.channel) && namespace.equals(other.namespace) && process == other.process;
    }

    @Override
    public int hashCode() {
        return (channel.hashCode() * 31 + namespace.hashCode()) * 31 + process.hashCode();
    }
}
