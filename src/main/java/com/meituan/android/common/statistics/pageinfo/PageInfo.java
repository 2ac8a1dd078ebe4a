package com.meituan.android.common.statistics.pageinfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the SDK knows of one page: its name (cid), labels, request ids and automatic event flags. */
public class PageInfo {
    private final String key;
    private volatile String pageName;
    private volatile String defaultChannel;
    private volatile String requestId;
    private volatile String referRequestId;
    private final Map<String, Object> valLab = new ConcurrentHashMap<>();
    public volatile boolean identify = true;
    public volatile boolean autoPV;
    public volatile boolean autoPD;

    public PageInfo(String key, String pageName) {
        this.key = key;
        this.pageName = pageName;
    }

    public String getKey() {
        return key;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getDefaultChannel() {
        return defaultChannel;
    }

    public void setDefaultChannel(String defaultChannel) {
        this.defaultChannel = defaultChannel;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getReferRequestId() {
        return referRequestId;
    }

    /** A new page view: a new request id, the page seen before becomes its referrer. */
    public void newRequest(String requestId, String referRequestId) {
        this.requestId = requestId;
        this.referRequestId = referRequestId;
    }

    public Map<String, Object> getValLab() {
        return valLab;
    }

    public void clearValLab() {
        valLab.clear();
    }
}
