package com.meituan.android.base.util;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics events of a page: clickEvent and moduleClick a click on a module, moduleView a module
 * shown. withCid names the page (the page object or its page info key) and its cid, setCid only
 * the cid; send() writes the event to the default channel, on the current page when none is named.
 */
public class StatisticsUtils {

    public static EventBuilder clickEvent(String bid, Map<String, Object> valLab) {
        return new EventBuilder(EventName.MC, bid, valLab);
    }

    public static EventBuilder moduleClick(String bid, Map<String, Object> valLab) {
        return new EventBuilder(EventName.MC, bid, valLab);
    }

    public static EventBuilder moduleView(String bid, Map<String, Object> valLab) {
        return new EventBuilder(EventName.MV, bid, valLab);
    }

    public static class EventBuilder {
        private final EventInfo info = new EventInfo();
        private String pageInfoKey;

        EventBuilder(EventName nm, String bid, Map<String, Object> valLab) {
            info.nm = nm;
            info.val_bid = bid;
            info.val_lab = valLab == null ? null : new HashMap<>(valLab);
        }

        public EventBuilder withCid(Object page, String cid) {
            pageInfoKey = AppUtil.generatePageInfoKey(page);
            info.val_cid = cid;
            return this;
        }

        public EventBuilder setCid(String cid) {
            info.val_cid = cid;
            return this;
        }

        public void send() {
            Statistics.getChannel().writeEvent(pageInfoKey != null ? pageInfoKey : Statistics.getCurrentPage(), info);
        }
    }
}
