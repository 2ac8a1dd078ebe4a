package com.sankuai.xm.protobase.utils;

/**
 * Cipher of the long connection; T is the buffer type processObject works on.
 */
public interface Crypto<T> {
    void setKey(byte[] key);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    T processObject(T buffer);

    boolean needsRekey();
}
