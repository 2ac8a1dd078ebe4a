package com.dianping.gryphon;

/**
 * A store of files under content hashes: read gives the path of a stored file or null.
 */
public abstract class BaseStore {
    public abstract String read(String hash);

    public abstract boolean write(byte[] bytes, String hash);

    public abstract boolean delete(String hash);

    protected abstract String buildKey(String hash);
}
