package com.dianping.shield;

import android.text.TextUtils;

import com.dianping.eunomia.ModuleConfigCache;
import com.dianping.eunomia.ModuleEntry;
import com.dianping.picasso.PicassoModuleMapping;
import com.dianping.shield.framework.AgentEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns rows of module keys (a module config) into the agents of a page. A key registered in
 * AgentsRegisterMapping gives its agent; a Picasso module (a typed module of the config, a key
 * with a Picasso url, or a "group/name" key) is drawn by the Picasso module agent; other keys are
 * left out.
 */
public class AgentConfigParser {
    static final String PICASSO_AGENT = "com.dianping.picassomodule.PicassoAgent";

    public static ArrayList<ArrayList<AgentEntry>> getShieldConfig(List<? extends List<String>> config) {
        return getShieldConfig(config, null);
    }

    /**
     * abTestInfo: module key to the extra key of its experiment group (an agent registered for
     * that extra key serves the module; "NA" leaves it out).
     */
    public static ArrayList<ArrayList<AgentEntry>> getShieldConfig(List<? extends List<String>> config, HashMap abTestInfo) {
        ArrayList<ArrayList<AgentEntry>> groups = new ArrayList<>();
        if (config == null) {
            return groups;
        }
        for (List<String> row : config) {
            ArrayList<AgentEntry> group = new ArrayList<>();
            if (row != null) {
                for (String key : row) {
                    AgentEntry entry = entryOf(key, abTestInfo);
                    if (entry != null) {
                        group.add(entry);
                    }
                }
            }
            if (!group.isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static AgentEntry entryOf(String key, HashMap abTestInfo) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object extraKey = abTestInfo == null ? null : abTestInfo.get(key);
        AgentEntry entry = extraKey != null ? AgentsRegisterMapping.getInstance().getAgent(key, extraKey.toString())
                : AgentsRegisterMapping.getInstance().getAgent(key);
        if (entry != null || "NA".equals(extraKey)) {
            return entry;
        }
        ModuleEntry module = ModuleConfigCache.getInstance().get(key);
        String url = PicassoModuleMapping.getInstance().getPicassoUrl(key);
        if (TextUtils.isEmpty(url) && module != null && module.type != 0) {
            url = module.uri;
        }
        // the agent draws the Picasso module its url names, else the one the key names
        if (!TextUtils.isEmpty(url) || (module != null && module.type != 0) || key.contains("/")) {
            return new AgentEntry(TextUtils.isEmpty(url) ? key : url, PICASSO_AGENT);
        }
        return null;
    }
}
