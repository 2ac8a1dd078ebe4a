package com.dianping.titans.service;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * The record of one offline file of a scope: its key (the file's name), the URL it answers, its
 * headers, the MD5 of its content, when it was stored and how often it was used.
 */
final class CacheInfo {

    @Expose
    String key;
    @Expose
    String url;
    @Expose
    String scope;
    @Expose
    String group;
    @Expose
    String hash;
    @Expose
    long stamp;
    @Expose
    int hitCount;
    @Expose
    Map<String, String> headers = new HashMap<>();

    static final class Builder {
        private final CacheInfo mInfo = new CacheInfo();

        Builder url(String url, boolean noQuery) {
            mInfo.url = url;
            mInfo.key = FileUtil.getCacheKey(url, noQuery);
            return this;
        }

        Builder scope(String scope) {
            mInfo.scope = scope;
            return this;
        }

        Builder group(String group) {
            mInfo.group = group;
            return this;
        }

        Builder headers(Map<String, String> headers) {
            if (headers != null) {
                mInfo.headers.putAll(headers);
            }
            return this;
        }

        Builder stamp(long stamp) {
            mInfo.stamp = stamp;
            return this;
        }

        CacheInfo build() {
            return mInfo;
        }
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }
}
