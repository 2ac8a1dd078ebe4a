/*
 * Rewrites request URLs by longest prefix match against rules stored as "from=>to" strings under
 * forward_rules, but only in debug builds or on one build channel. The constructor parses the
 * stored set once and registers for storage changes. onStorageChanged reparses the set and swaps
 * in a new list, which intercept reads on each request.
 */
package com.sankuai.meituan.common.net.okhttp;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.cipstorage.StorageChangeListener;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.meituan.BuildFlags;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ForwardRuleInterceptor implements StorageChangeListener, Interceptor {

    /**
     * Each entry holds exactly two strings: the prefix to match and the prefix to put in its
     * place.
     */
    private List<String[]> forwardRules = new ArrayList<>();

    /**
     * 将特定的url转发到另一个url
     */
    public ForwardRuleInterceptor() {
        String spName = ContextHolder.getContext().getPackageName() + "_preferences";
        CipStorageCenter foundationCipStorage = CipStorageCenter.getDefault(ContextHolder.getContext());
        foundationCipStorage.addListener(this);
        CipStorageSpReader cipStorageCenter = CipStorageSpReader.from(foundationCipStorage);
        cipStorageCenter.addSpName(spName);
        Set<String> forwardRulesSet = cipStorageCenter.getStringSet(
                "forward_rules",
                Collections.<String>emptySet(),
                spName
        );
        for (String rule : forwardRulesSet) {
            String[] fromAndTo = rule.split("=>");
            if (fromAndTo.length == 2) {
                forwardRules.add(fromAndTo);
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // 将本地设置的url前缀重定向进行调试
        if (BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) {
            String originalUrl = request.urlString();
            // 最长匹配
            String newUrlPrefix = null;
            String originUrlPrefix = null;
            // Only a strictly longer match replaces the current one, so when the same prefix
            // appears with two targets, the first in set iteration order wins.
            int maxLen = 0;
            for (String[] fromAndTo : forwardRules) {
                String originPrefix = fromAndTo[0];
                if (originalUrl.startsWith(originPrefix)) {
                    if (originPrefix.length() > maxLen) {
                        originUrlPrefix = originPrefix;
                        newUrlPrefix = fromAndTo[1];
                        maxLen = originPrefix.length();
                    }
                }
            }
            if (originUrlPrefix != null && newUrlPrefix != null) {
                String newUrl = newUrlPrefix + originalUrl.substring(originUrlPrefix.length());
                request = request.newBuilder().url(newUrl).build();
            }
        }

        return chain.proceed(request);
    }


    @Override
    public void onStorageChanged(String spName, ProcessName processName, String key) {
        if ("forward_rules".equals(key)) {
            CipStorageCenter cipStorageCenter = CipStorageCenter.getInstance(ContextHolder.getContext(), spName);
            Set<String> forwardRulesSet = cipStorageCenter.getStringSet("forward_rules", Collections.<String>emptySet());
            // A fresh list is built and assigned in one step, so the list held by a running
            // intercept loop is never modified.
            ArrayList<String[]> forwardRules = new ArrayList<>();
            for (String rule : forwardRulesSet) {
                String[] fromAndTo = rule.split("=>");
                if (fromAndTo.length == 2) {
                    forwardRules.add(fromAndTo);
                }
            }
            this.forwardRules = forwardRules;
        }
    }

    /**
     * Clearing storage keeps the current rules.
     */
    @Override
    public void onAllRemoved(String s, ProcessName processName) {

    }
}
