/*
 * Process-wide static registry from host id to HostContext, backed by a ConcurrentHashMap. Hosts
 * register under an explicit id but are removed by their own getHostId, so the two ids must match.
 */
package com.dianping.picassocontroller.vc;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerRegistry {
    private static Map<String,HostContext> hostMap = new ConcurrentHashMap<String,HostContext>();
    public static Set<String> hostIds = new HashSet<String>();

    public static void register(HostContext host, String id) {
        hostMap.put(id, host);
    }

    public static void unregister(HostContext host) {
        hostMap.remove(host.getHostId());
    }

    public static HostContext findHost(String id) {
        // Null or empty ids return early, because ConcurrentHashMap.get throws on a null key.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return hostMap.get(id);
    }


    public static WeakReference<VCController> currentController;

    public static Collection<HostContext> getAllHosts() {
        return hostMap.values();
    }
}
