/*
 * Builds the events of one named category and passes each one to `StatisticsHandler.store`. The
 * typed write methods create an `EventInfo` and hand it to `writeEvent`. That method fills the
 * page, time, location and tag fields from shared state and chooses the urgency. The environment
 * map and the last request id are static, so every `Channel` instance sees and changes the same
 * values. A page view also updates the page registry and the current page before its event is
 * written.
 */
package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsHandler;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.quickreport.ConfigInfo;
import com.meituan.android.common.statistics.quickreport.QuickReportConfigManager;
import com.meituan.android.common.statistics.utils.SntpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Events of one business channel (category): page views, module clicks and views, page disappear,
 * system checks. Each event is stored by {@link StatisticsHandler} and reported from there.
 */
public class Channel {
    /** Environment values shared by all channels (lat, lng, ...), sent with every event. */
    private static final Map<String, String> environment = new ConcurrentHashMap<>();
    /**
     * The request id of the latest page view from any channel, which becomes the referrer of the
     * next page view.
     */
    private static volatile String lastRequestId;

    private final String name;
    /**
     * The tags of this channel only; each event gets a copy taken at write time.
     */
    private final Map<String, Object> tags = new ConcurrentHashMap<>();

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Map<String, String> getEnvironment() {
        return environment;
    }

    public void updateEnvironment(String key, String value) {
        // `ConcurrentHashMap` rejects null keys and values, so a null key is ignored and a null
        // value removes the key.
        if (key != null) {
            if (value == null) {
                environment.remove(key);
            } else {
                environment.put(key, value);
            }
        }
    }

    public void updateTag(String tagName, Map<String, Object> value) {
        // A null name or map is ignored rather than stored.
        if (tagName != null && value != null) {
            tags.put(tagName, value);
        }
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> valLab) {
        PageInfo page = PageInfoManager.getInstance().addPageInfo(pageInfoKey, cid);
        // Each page view gets a fresh random request id; the previous page view's id is recorded
        // as its referrer before the static field moves on.
        String requestId = UUID.randomUUID().toString();
        page.newRequest(requestId, lastRequestId);
        lastRequestId = requestId;
        // The current page is set before the PV event is written.
        Statistics.setCurrentPage(pageInfoKey);
        write(EventName.PV, pageInfoKey, null, cid, valLab);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> valLab) {
        write(EventName.PD, pageInfoKey, null, cid, valLab);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(EventName.MC, pageInfoKey, bid, cid, valLab);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> valLab) {
        write(EventName.MC, pageInfoKey, bid, null, valLab);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(EventName.MV, pageInfoKey, bid, cid, valLab);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> valLab) {
        write(EventName.MV, pageInfoKey, bid, null, valLab);
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> valLab, String cid) {
        write(EventName.SC, pageInfoKey, bid, cid, valLab);
    }

    private void write(EventName nm, String pageInfoKey, String bid, String cid, Map<String, Object> valLab) {
        EventInfo info = new EventInfo();
        info.nm = nm;
        info.val_bid = bid;
        info.val_cid = cid;
        // The labels are copied, so later changes by the caller do not reach the queued event.
        info.val_lab = valLab == null ? null : new HashMap<>(valLab);
        writeEvent(pageInfoKey, info);
    }

    /** Fills the page, time and tag fields the caller left empty, then stores the event. */
    public void writeEvent(String pageInfoKey, EventInfo info) {
        if (info == null) {
            return;
        }
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        info.pageInfoKey = pageInfoKey;
        info.category = name;
        // An explicit cid wins; an empty one falls back to the page's name, and stays empty when
        // the key has no page.
        if (TextUtils.isEmpty(info.val_cid) && page != null) {
            info.val_cid = page.getPageName();
        }
        if (page != null) {
            info.req_id = page.getRequestId();
            info.refer_req_id = page.getReferRequestId();
        }
        // `tm` is the device clock, and `stm` is the server-synced clock along with a flag saying
        // whether that sync has happened.
        info.tm = System.currentTimeMillis();
        info.stm = SntpUtil.currentTimeMillis();
        info.isStmSynced = SntpUtil.isTimeSynchronized();
        // Latitude and longitude come from the shared environment, so they are null until some
        // channel sets "lat" and "lng".
        info.lat = environment.get("lat");
        info.lng = environment.get("lng");
        if (!tags.isEmpty()) {
            // The tags are copied only when there are some, so an untagged channel leaves the
            // caller's tag untouched.
            info.tag = new HashMap<>(tags);
        }
        ConfigInfo quick = QuickReportConfigManager.getInstance().getConfigInfo();
        // A level the caller already set is kept; otherwise the quick-report config decides, and
        // events are NORMAL when no config is loaded.
        if (info.level == null) {
            info.level = quick != null && quick.isQuick(info) ? EventLevel.URGENT : EventLevel.NORMAL;
        }
        StatisticsHandler.getInstance().store(info);
    }
}
