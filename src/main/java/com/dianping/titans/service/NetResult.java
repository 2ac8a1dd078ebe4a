/*
 * Package-private Gson models for offline-bundle responses: a status with a list of bundles, each
 * possibly carrying a diff, plus per-resource response metadata. That metadata converts into the
 * cache and service-config types. Every field is marked @Expose, and each toString renders its
 * object as JSON through Util.
 */
package com.dianping.titans.service;

import com.google.gson.annotations.Expose;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class NetResult {
    static class OfflineBundleResult {
        @Expose
        int status;
        @Expose
        List<OfflineBundle> result;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundle {
        @Expose
        String url;
        @Expose
        String hash;
        @Expose
        String zip0Hash;
        @Expose
        int status;
        @Expose
        long size;
        @Expose
        OfflineBundleDiff diff;
        @Expose
        String group;
        @Expose
        String scope;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundleDiff {
        @Expose
        String url;
        @Expose
        String hash;
        @Expose
        long size;

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }

    static class OfflineBundleResponseInfo {
        @Expose
        final Map<String, String> headers = new HashMap<>();
        @Expose
        long stamp;
        @Expose
        String url;
        @Expose
        boolean noQuery;
        @Expose
        String scope;
        @Expose
        String group;

        /**
         * Copies url with its noQuery flag, plus scope, group, headers and stamp, into a
         * CacheInfo; the builder receives this same headers map object.
         */
        CacheInfo asCacheInfo() {
            return new CacheInfo.Builder().url(url, noQuery).scope(scope).group(group).headers(headers).stamp(stamp).build();
        }

        ServiceConfig asServiceConfig() {
            // Only file, noQuery and headers carry over, with url first passed through
            // UriUtil.clearScheme; stamp, scope and group are dropped.
            return new ServiceConfig.Builder()
                    .file(UriUtil.clearScheme(url))
                    .noQuery(noQuery)
                    .headers(headers)
                    .build();
        }

        @Override
        public String toString() {
            return Util.toJsonString(this);
        }
    }
}
