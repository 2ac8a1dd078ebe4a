/*
 * Rewrites outgoing request URLs with regex rules, but only in debug builds or the
 * "meituaninternaltest" channel. The rules come from a JSON object stored under the "acceptcheck"
 * key in the app's default preferences. In it, each key is a regex and each entry's "value" field
 * is the replacement. The constructor loads the rules once and registers for storage changes, and
 * onStorageChanged rebuilds the map whenever that key changes. Both the Rx and the OkHttp
 * interceptor entry points pass the URL through rewriteUrl and forward either a rebuilt request or
 * the original one.
 */
package com.sankuai.meituan.common.net.okhttp;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.google.gson.Gson;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageChangeListener;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.meituan.BuildFlags;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlRewriteInterceptor implements RxInterceptor, CipStorageChangeListener, Interceptor {

    // URL regex -> replacement rule, read from the "acceptcheck" preference
    private volatile Map<String, RewriteRule> rules;

    public UrlRewriteInterceptor() {
        if (BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) {
            rules = new HashMap<String, UrlRewriteInterceptor.RewriteRule>();
            String preferenceName = ContextHolder.getContext().getPackageName() + "_preferences";
            CipStorageCenter ci = CipStorageCenter.defaultInstance(ContextHolder.getContext());
            // The listener is registered before the value is read, so a change that lands after
            // this read still reaches onStorageChanged.
            ci.registerChangeListener(this);
            CipStorageSpReader jsonPreferences = CipStorageSpReader.from(ci);
            jsonPreferences.addSpName(preferenceName);
            String value = jsonPreferences.getString("acceptcheck", "", preferenceName);
            try {
                if (!TextUtils.isEmpty(value)) {
                    Map<String, Object> map = new Gson().fromJson(value, Map.class);
                    for (String key : map.keySet()) {
                        Map<String, String> element = (Map<String, String>) (map.get(key));
                        // Puts go straight into the live map, so if a later entry is not an
                        // object, the failed cast ends the loop and the entries already added stay
                        // in place.
                        rules.put(key, new RewriteRule(element.get("name"), element.get("value")));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static class RewriteRule {

        RewriteRule(String jname, String jvalue) {
            name = jname;
            value = jvalue;
        }

        String name;
        String value;
    }

    @Override
    public void onStorageChanged(String preferenceName, ProcessName processName, String key) {
        if ("acceptcheck".equals(key)) {
            Map<String, RewriteRule> newRules = new HashMap<String, UrlRewriteInterceptor.RewriteRule>();
            try {
                // A new map replaces the old one after parsing, so an empty or malformed new value
                // leaves no rules, or only the entries read before the error.
                CipStorageCenter ci = CipStorageCenter.instance(ContextHolder.getContext(), preferenceName);
                String value = ci.getString("acceptcheck", "");
                if (!TextUtils.isEmpty(value)) {
                    Map<String, Object> map = new Gson().fromJson(value, Map.class);
                    for (String mkey : map.keySet()) {
                        Map<String, String> element = (Map<String, String>) (map.get(mkey));
                        newRules.put(mkey, new RewriteRule(element.get("name"), element.get("value")));
                    }
                }
            } catch (Exception ignore) {
            }
            rules = newRules;
        }
    }

    @Override
    public void onAllRemoved(String preferenceName, ProcessName processName) {
    }

    @Override
    public rx.Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        String rewriteUrl = rewriteUrl(request.url());
        if (rewriteUrl != null) {
            // A rebuilt request is made only when a rule matched; a null result forwards the
            // original request unchanged.
            request = request.newBuilder().url(rewriteUrl).build();
        }
        return chain.proceed(request);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        com.squareup.okhttp.Request request = chain.request();
        String rewriteUrl = rewriteUrl(request.urlString());
        if (rewriteUrl != null) {
            request = request.newBuilder().url(rewriteUrl).build();
        }
        return chain.proceed(request);
    }

    private String rewriteUrl(String originalUrl) {
        if (BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) {
            // Reading the volatile field once gives the loop a single map, even if
            // onStorageChanged swaps it in the middle.
            Map<String, RewriteRule> current = rules;
            // HashMap iteration order is unspecified, so when several regexes match, which one
            // applies is not fixed.
            for (String regex : current.keySet()) {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(originalUrl);
                if (matcher.find()) {
                    // Only the first match is replaced, and the replacement follows Matcher rules,
                    // so "$1" inserts a captured group. For example, regex "host-a" with value
                    // "host-b" turns ".../host-a/v1" into ".../host-b/v1".
                    return matcher.replaceFirst(current.get(regex).value);
                }
            }
        }
        return null;
    }
}
