package com.dianping.gryphon;

/**
 * The file stores (images, Picasso script resources). Each namespace is its own folder of the cache manager.
 */
public enum CacheConfig {
    DEFAULT("dpimage"),
    JS_RESOURCE("picasso_resource");

    public final String namespace;

    CacheConfig(String namespace) {
        this.namespace = namespace;
    }
}
