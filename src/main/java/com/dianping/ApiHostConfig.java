package com.dianping;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host setting of the API URLs: a URL whose host has an entry is sent to that entry's
 * scheme and authority instead, with its own path and query.
 */
public class ApiHostConfig {
    private static final ApiHostConfig INSTANCE = new ApiHostConfig();

    private final Map<String, String> targets = new ConcurrentHashMap<>();

    public static ApiHostConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Sends every URL of {@code host} to {@code target} ("scheme://host[:port]"); a null target
     * removes the entry.
     */
    public void setHost(String host, String target) {
        if (target == null) {
            targets.remove(host);
        } else {
            targets.put(host, target);
        }
    }

    public String resolveUrl(String url) {
        if (url == null || targets.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String target = uri.getHost() == null ? null : targets.get(uri.getHost());
        if (target == null) {
            return url;
        }
        Uri t = Uri.parse(target);
        return uri.buildUpon().scheme(t.getScheme()).encodedAuthority(t.getEncodedAuthority()).build().toString();
    }
}
