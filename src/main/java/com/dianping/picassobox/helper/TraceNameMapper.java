/*
 * Translates a fixed set of internal step names into trace labels, filling a static map lazily on
 * the first lookup; both methods lock the class, so filling and reading can't interleave across
 * threads.
 */
package com.dianping.picassobox.helper;

import android.text.TextUtils;

import java.util.HashMap;

public class TraceNameMapper {

    private static HashMap<String, String> nameMap = new HashMap<String, String>();

    public synchronized static String mapName(String oriName) {
        if (nameMap.size() == 0) {
            initMap();
        }
        if (!TextUtils.isEmpty(oriName) && nameMap.containsKey(oriName)) {
            return nameMap.get(oriName);
        }
        // Null, empty or unmapped names all give null.
        return null;
    }

    private synchronized static void initMap() {
        nameMap.put("controller_create", "Picasso~loadJS");
        nameMap.put("vc_precompute", "Picasso~compute");
        nameMap.put("vc_painting", "Picasso~render");
        nameMap.put("network_request", "Picasso~request");
    }

}
