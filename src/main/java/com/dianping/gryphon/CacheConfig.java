package com.dianping.gryphon;

/**
 * The image file stores. Each namespace is its own folder of the cache manager.
 */
public enum CacheConfig {
    DEFAULT("dpimage");

    public final String namespace;

    CacheConfig(String namespace) {
        this.namespace = namespace;
    }
}
