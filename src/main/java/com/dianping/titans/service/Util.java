package com.dianping.titans.service;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sankuai.meituan.android.knb.util.UriUtil;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the offline resources: JSON, hashes, default MIME types and headers.
 */
public final class Util {

    private Util() {
    }

    public static String toJsonString(Object object) {
        return GsonProvider.getGson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GsonProvider.getGson().fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GsonProvider.getGson().fromJson(json, type);
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MD5 of the URL, a name safe for files and storage channels ("" for none).
     */
    public static String getUrlMD5Safe(String url) {
        return TextUtils.isEmpty(url) ? "" : md5(url.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The page's own document is HTML; other resources take the type of their file extension,
     * else application/octet-stream.
     */
    public static String getDefaultMime(String url, boolean mainDoc) {
        if (mainDoc) {
            return "text/html";
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(UriUtil.clearQueryAndFragment(url));
        String mime = TextUtils.isEmpty(extension) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mime == null) {
            if ("js".equalsIgnoreCase(extension)) {
                mime = "application/javascript";
            } else if ("css".equalsIgnoreCase(extension)) {
                mime = "text/css";
            }
        }
        return mime == null ? "application/octet-stream" : mime;
    }

    /**
     * Headers for an offline answer that has none of its own: any origin may read it.
     */
    public static Map<String, String> getDefaultHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        return headers;
    }
}
