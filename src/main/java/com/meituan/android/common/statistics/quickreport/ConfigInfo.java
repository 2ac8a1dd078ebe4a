/*
 * Parses the quick-report config from JSON and decides whether an event is reported at once.
 * getConfigInfoFromJSON fills in the file name, the version and two id sets. isQuick then checks
 * an event's bid against the bid set, or a page view's cid against the cid set.
 */
package com.meituan.android.common.statistics.quickreport;

import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The quick-report config file: {"fileName", "cnfver", "bids": [...], "cids": [...]}. Events whose
 * bid is listed, and page views whose cid is listed, are reported at once.
 */
public class ConfigInfo {
    private String fileName;
    private int cnfver;
    private final Set<String> bids = new HashSet<>();
    private final Set<String> cids = new HashSet<>();

    public static ConfigInfo getConfigInfoFromJSON(JSONObject json) {
        ConfigInfo info = new ConfigInfo();
        // A missing fileName stays null rather than becoming an empty string, and a missing cnfver
        // reads as 0.
        info.fileName = json.optString("fileName", null);
        info.cnfver = json.optInt("cnfver");
        addAll(info.bids, json.optJSONArray("bids"));
        addAll(info.cids, json.optJSONArray("cids"));
        return info;
    }

    private static void addAll(Set<String> set, JSONArray array) {
        // A missing array leaves the set empty, and duplicate ids collapse into one entry.
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optString(i));
        }
    }

    public String getFileName() {
        return fileName;
    }

    public int getCnfver() {
        return cnfver;
    }

    public boolean isQuick(EventInfo info) {
        // A listed bid makes any event quick. A listed cid counts only for page views, so a click
        // with a listed cid but an unlisted bid is not quick.
        return (info.val_bid != null && bids.contains(info.val_bid))
                || (info.nm == EventName.PV && info.val_cid != null && cids.contains(info.val_cid));
    }
}
