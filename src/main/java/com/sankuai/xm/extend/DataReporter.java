/*
 * Declares the reporting hooks a host supplies for monitoring events, statistics and numeric
 * values.
 */
package com.sankuai.xm.extend;

import com.sankuai.xm.monitor.cat.CatEvent;
import java.util.Map;

/**
 * @hide
 */
public interface DataReporter {
    void reportCat(CatEvent catEvent);

    void reportEvent(String id, Map<String, Object> param);

    void reportStat(String key, Map<String, Object> param);

    void reportValue(long value, long key);
}
