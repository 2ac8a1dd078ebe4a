package com.meituan.android.mtplayer.video.proxy;

/** The bytes of one video, read from an offset on. */
public interface ProxySource {

    /** Total length in bytes, or -1 when not known. */
    long length() throws ProxyCacheException;

    void open(int offset) throws ProxyCacheException;

    /** Bytes read into the buffer, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws ProxyCacheException;

    void close();
}
