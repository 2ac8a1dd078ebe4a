package com.sankuai.meituan.common.net.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.p;
import com.sankuai.meituan.BuildFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

//用于测试时，请求的url的转发
public class ForwardRulesInterceptor implements com.dianping.nvnetwork.m, p {

    private List<String[]> forwardRules = new ArrayList<String[]>();

    public ForwardRulesInterceptor() {
        String s = com.meituan.android.singleton.f.a().getPackageName() + "_preferences";
        com.meituan.android.cipstorage.e instance = com.meituan.android.cipstorage.e.b(com.meituan.android.singleton.f.a());
        instance.a(this);
        com.meituan.android.cipstorage.j dpSPCipHelper = com.meituan.android.cipstorage.j.a(instance);
        dpSPCipHelper.a(s);
        Set<String> set = dpSPCipHelper.a("forward_rules", Collections.<String>emptySet(), s);
        for (String rule : set) {
            // Rules have the form "prefix=>replacement". Entries that do not split into exactly
            // two parts are skipped. For example, "a=>b=>c" has three parts, and "a=>" yields one
            // because split drops trailing empty strings.
            String[] splits = rule.split("=>");
            if (splits.length == 2) {
                forwardRules.add(splits);
            }
        }
    }

    @Override
    public rx.d<com.dianping.nvnetwork.l> a(com.dianping.nvnetwork.m.a chain) {
        Request request = chain.a();
        // Rewriting happens only in debug builds or the internal test channel. Rules are loaded
        // regardless.
        if (BuildFlags.DEBUG || "meituaninternaltest".equals(BaseConfig.channel)) {
            String url = request.d();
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
                // replaceFirst treats mapKey as a regex and mapValue as a replacement string, so
                // ".", "?" and "$" in rules carry regex meaning.
                Request newRequest = request.b().url(url.replaceFirst(mapKey, mapValue)).build();
                return chain.a(newRequest);
            }
        }
        return chain.a(request);
    }

    @Override
    public void onStorageChanged(String preferenceName, com.meituan.android.cipstorage.g process, String key) {
        if ("forward_rules".equals(key)) {
            List<String[]> list = new ArrayList<String[]>();
            com.meituan.android.cipstorage.e instance = com.meituan.android.cipstorage.e.a(com.meituan.android.singleton.f.a(), preferenceName);
            Set<String> set = instance.b("forward_rules", Collections.<String>emptySet());
            for (String rule : set) {
                String[] splits = rule.split("=>");
                if (splits.length == 2) {
                    list.add(splits);
                }
            }
            // The list is swapped in with one assignment instead of being edited in place, so a
            // request looping over the old list is not disturbed.
            forwardRules = list;
        }
    }

    @Override
    public void onAllRemoved(String s, com.meituan.android.cipstorage.g processName) {
    }

}
