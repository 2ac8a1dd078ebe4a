package com.dianping.imagemanager.image.cache;

import android.content.Context;

import com.dianping.gryphon.BaseStore;
import com.dianping.gryphon.CacheConfig;
import com.dianping.gryphon.CacheFactory;

import java.io.File;
import java.security.MessageDigest;

/**
 * The disk cache of downloaded image files, kept in the gryphon store under the MD5 of the URL.
 */
public class ImageCacheManager {
    private static ImageCacheManager instance;
    private final BaseStore store;

    private ImageCacheManager(Context context) {
        CacheFactory.init(context);
        store = CacheFactory.getCache(CacheConfig.DEFAULT);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
    }

    /**
     * Null until init ran.
     */
    public static ImageCacheManager getInstance() {
        return instance;
    }

    /**
     * The path of the cached file, or null when there is none or it is older than maxAge ms
     * (0 or less: any age).
     */
    public String getFile(String url, long maxAge) {
        String path = store.read(hash(url));
        if (path != null && maxAge > 0 && new File(path).lastModified() + maxAge < System.currentTimeMillis()) {
            return null;
        }
        return path;
    }

    public boolean put(String url, byte[] data) {
        return store.write(data, hash(url));
    }

    public boolean remove(String url) {
        return store.delete(hash(url));
    }

    static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
