/*
 * Serves one video's bytes to the proxy, either from a finished cache file or from a live HTTP
 * connection, and picks between them again on each open. A read from offset zero copies everything
 * it returns into a .part file beside the cache file. Only reaching the end of the stream renames
 * that file into place, so a cache file exists only after a full download. length, open, read and
 * close are all synchronized on the instance, which holds a single open stream between calls; open
 * must come before read.
 */
package com.meituan.android.mtplayer.video.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * A video fetched from its origin over HTTP (from an offset with a Range request) and kept whole
 * in the config's cache folder under a name made from the cache key: once a read from the start
 * has reached the end, later reads come from the file.
 */
class HttpCacheSource implements ProxySource {
    private final String url;
    private final File cacheFile;
    /**
     * -2 means the origin hasn't been asked yet. -1 means it answered a non-2xx status or gave no
     * length, and is kept so the HEAD request isn't repeated. An IOException leaves -2, so the
     * next call asks again.
     */
    private long length = -2;
    private InputStream in;
    private RandomAccessFile cached;
    private OutputStream cacheOut;
    private File partFile;

    HttpCacheSource(String url, ProxyConfig config, String cacheKey) {
        this.url = url;
        // No config or no folder leaves cacheFile null, which turns off both cache reads and cache
        // writes. Without a cache key the url itself is hashed.
        this.cacheFile = config == null || config.cacheDir == null ? null : cacheFile(config, cacheKey != null ? cacheKey : url);
    }

    static File cacheFile(ProxyConfig config, String cacheKey) {
        return new File(config.cacheDir, digest(cacheKey));
    }

    /**
     * The cache file name is the lowercase hex MD5 of the key's UTF-8 bytes, 32 characters. If
     * that throws, the key's decimal hash code is used instead.
     */
    static String digest(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    private boolean isCached() {
        return cacheFile != null && cacheFile.isFile();
    }

    @Override
    public synchronized long length() throws ProxyCacheException {
        // A finished cache file answers without touching the network.
        if (isCached()) {
            return cacheFile.length();
        }
        if (length == -2) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                length = connection.getResponseCode() / 100 == 2 ? connection.getContentLength() : -1;
            } catch (IOException e) {
                throw new ProxyCacheException("can't reach " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return length;
    }

    @Override
    public synchronized void open(int offset) throws ProxyCacheException {
        // Reopening drops any earlier stream, and an unfinished .part file with it.
        close();
        try {
            if (isCached()) {
                cached = new RandomAccessFile(cacheFile, "r");
                cached.seek(offset);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Offset zero sends no Range header, so it asks for the whole body.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                connection.disconnect();
                throw new ProxyCacheException("origin answered " + code + " for " + url);
            }
            in = connection.getInputStream();
            // Only a read from the start is copied to disk, because a read from a later offset
            // could never produce the whole file.
            if (offset == 0 && cacheFile != null) {
                cacheFile.getParentFile().mkdirs();
                partFile = new File(cacheFile.getPath() + ".part");
                cacheOut = new FileOutputStream(partFile);
            }
        } catch (IOException e) {
            throw new ProxyCacheException("can't read " + url, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws ProxyCacheException {
        try {
            if (cached != null) {
                return cached.read(buffer, offset, length);
            }
            int n = in.read(buffer, offset, length);
            if (cacheOut != null) {
                if (n > 0) {
                    cacheOut.write(buffer, offset, n);
                } else if (n == -1) {
                    cacheOut.close();
                    cacheOut = null;
                    partFile.renameTo(cacheFile);
                }
            }
            return n;
        } catch (IOException e) {
            throw new ProxyCacheException("reading " + url + " failed", e);
        }
    }

    @Override
    public synchronized void close() {
        for (java.io.Closeable c : new java.io.Closeable[]{in, cached, cacheOut}) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
        // cacheOut still being set means the copy never reached the end, so the partial file is
        // deleted rather than left to look like a download in progress.
        if (cacheOut != null) {
            partFile.delete();
        }
        in = null;
        cached = null;
        cacheOut = null;
    }
}
