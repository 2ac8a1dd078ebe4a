package com.meituan.android.common.statistics.channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Events of one business channel, queued in the order they are written until they are reported. */
public class Channel {
    private final String name;
    private final List<Map<String, Object>> queue = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public Channel(String name) {
        this.name = name;
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write("PV", pageInfoKey, null, cid, valLab);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("MC", pageInfoKey, bid, cid, valLab);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write("MV", pageInfoKey, bid, cid, valLab);
    }

    /** The events written and not yet reported. */
    public List<Map<String, Object>> getQueue() {
        return queue;
    }

    private void write(String event, String pageInfoKey, String bid, String cid, Map<String, Object> valLab) {
        Map<String, Object> info = new HashMap<>();
        info.put("category", name);
        info.put("nm", event);
        info.put("pageInfoKey", pageInfoKey);
        info.put("val_bid", bid);
        info.put("val_cid", cid);
        info.put("val_lab", valLab);
        info.put("tm", System.currentTimeMillis());
        queue.add(info);
    }
}
