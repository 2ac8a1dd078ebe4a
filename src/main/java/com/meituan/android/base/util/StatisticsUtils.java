package com.meituan.android.base.util;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;

/**
 * Analytics events of a module (bid) with their values, written to the default statistics
 * channel: built with clickEvent/moduleClick or moduleView, given the page (cid, and the page
 * object it was seen on), then sent.
 */
public class StatisticsUtils {

    public static EventBuilder clickEvent(String bid, Map<String, Object> valLab) {
        return new EventBuilder(bid, valLab, true);
    }

    public static EventBuilder moduleClick(String bid, Map<String, Object> valLab) {
        return new EventBuilder(bid, valLab, true);
    }

    public static EventBuilder moduleView(String bid, Map<String, Object> valLab) {
        return new EventBuilder(bid, valLab, false);
    }

    /** An old-style click: the values with the clicked item's index. */
    public static void mgeClickEvent(String bid, Map<String, Object> valLab, String index) {
        valLab.put("index", index);
        new EventBuilder(bid, valLab, true).send();
    }

    public static class EventBuilder {
        private final String bid;
        private final Map<String, Object> valLab;
        private final boolean click;
        private String pageInfoKey;
        private String cid;

        EventBuilder(String bid, Map<String, Object> valLab, boolean click) {
            this.bid = bid;
            this.valLab = valLab;
            this.click = click;
        }

        /** The page (an Activity or Fragment) the event happened on, and its cid. */
        public EventBuilder withCid(Object page, String cid) {
            this.pageInfoKey = page == null ? null : AppUtil.generatePageInfoKey(page);
            this.cid = cid;
            return this;
        }

        public EventBuilder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public void send() {
            if (click) {
                Statistics.getChannel().writeModelClick(pageInfoKey, bid, valLab, cid);
            } else {
                Statistics.getChannel().writeModelView(pageInfoKey, bid, valLab, cid);
            }
        }
    }
}
