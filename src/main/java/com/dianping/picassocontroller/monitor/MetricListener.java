/*
 * Receives a named metric with its start and end times plus string extras.
 */
package com.dianping.picassocontroller.monitor;

import java.util.HashMap;

public interface MetricListener {
    void report(String name, long start, long end, HashMap<String, String> extras);
}
