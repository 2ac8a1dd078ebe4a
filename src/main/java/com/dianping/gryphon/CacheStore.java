/*
 * Maps BaseStore's hash-based read, write and delete onto the shared CacheManager, using the hash
 * itself as the key inside the config's namespace and passing one fixed expiry to every call.
 */
package com.dianping.gryphon;

import com.dianping.cache.CacheManager;

class CacheStore extends BaseStore {
    private CacheConfig config;
    private CacheManager cache;
    private String namespace;
    /**
     * The same expiry goes to reads, writes and deletes, so changing it affects all three.
     */
    private long expiry = 31539599999l;

    public CacheStore(CacheConfig config) {
        this.config = config;
        namespace = config.namespace;
        cache = CacheManager.getInstance();
    }

    @Override
    public String read(String hash) {
        return cache.getPath(buildKey(hash), namespace, expiry);
    }

    @Override
    public boolean write(byte[] bytes, String hash) {
        return cache.saveBytes(buildKey(hash), namespace, bytes, expiry, false);
    }

    @Override
    public boolean delete(String hash) {
        return cache.removeFile(buildKey(hash), namespace, expiry);
    }

    @Override
    protected String buildKey(String hash) {
        return hash;
    }
}
