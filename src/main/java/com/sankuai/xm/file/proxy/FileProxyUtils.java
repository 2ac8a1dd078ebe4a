package com.sankuai.xm.file.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers for loading a file URL: signed auth headers for IM file hosts, none for others.
 */
public class FileProxyUtils {
    private static final String TAG_IM = "im";

    public static String getRequestTag(String url) {
        return FileProxy.getInstance().isFileHost(url) ? TAG_IM : "";
    }

    public static Map<String, String> getRequestHeaders(String url, String tag) {
        if (!TAG_IM.equals(tag)) {
            return new HashMap<>();
        }
        return AuthHelper.signHeaders(url, AuthHelper.getHeaders(null));
    }
}
