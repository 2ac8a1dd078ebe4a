/*
 * Rewrites request URLs by prefix rules read from the "forward_rules" string set, each written as
 * "prefix=>replacement". The constructor loads rules from the app's default preferences store and
 * registers for storage changes; onStorageChanged rebuilds the list whenever any store reports
 * that key. intercept applies the longest matching prefix, but only in debug builds or on the
 * internal test channel.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.CipStorageSpReader;
import com.meituan.android.cipstorage.ProcessName;
import com.meituan.android.cipstorage.StorageChangeListener;
import com.meituan.android.singleton.ContextHolder;
import com.sankuai.meituan.BuildFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.Observable;

//用于测试时，请求的url的转发
public class ForwardRulesInterceptor implements RxInterceptor, StorageChangeListener {

    /**
     * The whole list is replaced on change instead of being edited, so an iteration already in
     * progress keeps the list it started with.
     */
    private List<String[]> forwardRules = new ArrayList<String[]>();

    public ForwardRulesInterceptor() {
        String s = ContextHolder.getContext().getPackageName() + "_preferences";
        CipStorageCenter instance = CipStorageCenter.getDefault(ContextHolder.getContext());
        instance.addListener(this);
        CipStorageSpReader dpSPCipHelper = CipStorageSpReader.from(instance);
        dpSPCipHelper.addSpName(s);
        Set<String> set = dpSPCipHelper.getStringSet("forward_rules", Collections.<String>emptySet(), s);
        for (String rule : set) {
            // Rules that do not split into exactly two parts are dropped: "a=>b=>c" gives three,
            // and "a=>" gives one because split drops trailing empty strings.
            String[] splits = rule.split("=>");
            if (splits.length == 2) {
                forwardRules.add(splits);
            }
        }
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        Request request = chain.request();
        if (BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) {
            String url = request.url();
            String mapKey = null;
            String mapValue = null;
            int length = 0;
            for (String[] s : forwardRules) {
                if (url.startsWith(s[0])) {
                    int len = s[0].length();
                    if (len > length) {
                        length = len;
                        mapKey = s[0];
                        mapValue = s[1];
                    }
                }
            }
            if (mapKey != null && mapValue != null) {
                // The matched literal prefix is swapped for mapValue as plain text, so ".", "?" and
                // "$" in rules carry no regex meaning.
                Request newRequest = request.newBuilder().url(mapValue + url.substring(mapKey.length())).build();
                return chain.proceed(newRequest);
            }
        }
        return chain.proceed(request);
    }

    @Override
    public void onStorageChanged(String preferenceName, ProcessName process, String key) {
        if ("forward_rules".equals(key)) {
            List<String[]> list = new ArrayList<String[]>();
            // Reads from the store named in the event, which may differ from the preferences store
            // the constructor used.
            CipStorageCenter instance = CipStorageCenter.getInstance(ContextHolder.getContext(), preferenceName);
            Set<String> set = instance.getStringSet("forward_rules", Collections.<String>emptySet());
            for (String rule : set) {
                String[] splits = rule.split("=>");
                if (splits.length == 2) {
                    list.add(splits);
                }
            }
            forwardRules = list;
        }
    }

    @Override
    public void onAllRemoved(String s, ProcessName processName) {
    }

}
