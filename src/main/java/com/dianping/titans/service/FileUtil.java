package com.dianping.titans.service;

import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.io.File;

/**
 * Where offline files live: files/knb_offline/&lt;md5 of scope&gt;/&lt;cache key&gt;.
 */
final class FileUtil {

    private FileUtil() {
    }

    /**
     * The MD5 of the URL (without query and fragment if noQuery).
     */
    static String getCacheKey(String url, boolean noQuery) {
        return Util.getUrlMD5Safe(noQuery ? UriUtil.clearQueryAndFragment(url) : url);
    }

    static File getScopeDir(String scope) {
        return new File(getRootDir(), Util.getUrlMD5Safe(scope));
    }

    static File getRootDir() {
        return new File(KNBRuntime.getRuntime().getContext().getFilesDir(), "knb_offline");
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
