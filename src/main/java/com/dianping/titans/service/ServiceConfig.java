/*
 * Holds one cached-resource rule, filled either through Builder or by Gson from JSON under the
 * @SerializedName keys. It decides whether a request URL falls under the rule and whether a stored
 * cache entry still satisfies it. match first compares the URL, without its scheme, against file,
 * ignoring case. It then falls back to a regex search with the url pattern, which is compiled
 * lazily. isValid compares hashes only when the rule carries one.
 */
package com.dianping.titans.service;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

@Keep
public final class ServiceConfig {

    public static final class Builder {
        /**
         * Every setter writes into this one instance and build returns it as is, so builder calls
         * made after build still change the returned config.
         */
        private final ServiceConfig mTarget = new ServiceConfig();

        public Builder headers(Map<String, String> map) {
            if (map != null) {
                // putAll merges rather than replaces, so repeated headers calls accumulate and a
                // later map overwrites equal keys.
                mTarget.headers.putAll(map);
            }
            return this;
        }

        public Builder noQuery(boolean shouldClear){
            mTarget.noQuery = shouldClear;
            return this;
        }

        public Builder file(String file){
            mTarget.file = file;
            return this;
        }

        public ServiceConfig build() {
            return mTarget;
        }
    }

    @Expose
    String scope;

    @Expose
    @SerializedName("file")
    String file;

    @Expose
    @SerializedName("url")
    String urlRegular;

    private Pattern mPattern;

    @Expose
    @SerializedName("mime")
    String mime;

    @Expose
    @SerializedName("hash")
    String hash;

    @Expose
    @SerializedName("headers")
    Map<String, String> headers = new HashMap<>();

    @Expose
    @SerializedName(value = "noQuery")
    boolean noQuery;

    ServiceConfig() {
    }

    public String getUrlRegular() {
        return urlRegular;
    }

    public String getMime() {
        return mime;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isNoQuery() {
        return noQuery;
    }

    private Pattern getPattern() {
        // Compiled once on first use; an empty urlRegular leaves it null, and an invalid one
        // throws into match's catch, leaving mPattern null so compilation is retried on the next
        // call.
        if (mPattern == null && !TextUtils.isEmpty(urlRegular)) {
            mPattern = Pattern.compile(urlRegular);
        }
        return mPattern;
    }

    /**
     * 是否有效
     */
    boolean isValid(CacheInfo info) {
        boolean valid = true;
        // With no configured hash every entry is accepted; otherwise the hashes must be equal,
        // ignoring case.
        if (!TextUtils.isEmpty(hash)) {
            valid = hash.equalsIgnoreCase(info.hash);
            if (ServiceWorkerManager.DEBUG) {
                Log.d("knb_sw", "cache valid: " + "hash check " + valid + "\n" + "info: " + info.toString() + "\nrule: " + toString());
            }
        }
        return valid;
    }

    /**
     * url是否匹配
     */
    boolean match(String url) {
        boolean match = false;
        try {
            // With noQuery set, both the file comparison and the regex see the URL with its query
            // and fragment removed.
            if (noQuery) {
                url = UriUtil.clearQueryAndFragment(url);
            }
            if (!TextUtils.isEmpty(file)) {
                String pureURL = UriUtil.clearScheme(url);
                // An exact file hit returns true at once, without consulting the pattern.
                if (file.equalsIgnoreCase(pureURL)) {
                    return true;
                }
            }
            Pattern pattern = getPattern();
            if (pattern != null) {
                // find accepts a match anywhere in the URL, so a pattern like \.js matches any URL
                // containing .js unless it is anchored with ^ and $.
                match = pattern.matcher(url).find();
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e("knb_sw", null, e);
            }
        }
        return match;
    }

    @Override
    public String toString() {
        return Util.toJsonString(this);
    }
}
