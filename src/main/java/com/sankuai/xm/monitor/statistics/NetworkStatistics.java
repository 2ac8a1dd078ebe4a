/*
 * Collects the fields of one "net_traffic" stat in a map through chained setters, then hands the
 * map to DataReporterWrapper on commit. Header maps are reduced to a character count before they
 * are stored, and a key appears in the report only if its setter was called.
 */
package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bytes of one monitor upload, reported as the "net_traffic" stat.
 */
public class NetworkStatistics {
    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public static Builder obtain() {
            return new Builder();
        }

        public Builder url(URL url) {
            values.put("host", url.getHost());
            return this;
        }

        public Builder status(int status) {
            values.put("type", status);
            return this;
        }

        public Builder requestHeaders(Map<String, List<String>> headers) {
            values.put("req_header", size(headers));
            return this;
        }

        public Builder responseHeaders(Map<String, List<String>> headers) {
            values.put("resp_header", size(headers));
            return this;
        }

        public Builder requestSize(long size) {
            values.put("req_size", size);
            return this;
        }

        public Builder responseSize(long size) {
            values.put("resp_size", size);
            return this;
        }

        /**
         * Sends the same map each time it is called, so fields set after one commit also go out
         * with the next.
         */
        public void commit() {
            DataReporterWrapper.getInstance().reportStat("net_traffic", values);
        }

        /**
         * Counts characters, not encoded bytes: the length of every non-null key plus every
         * non-null value, so {"Host": ["a.b"]} gives 4 + 3 = 7; a null map, key, list or value
         * adds 0.
         */
        private static long size(Map<String, List<String>> headers) {
            long n = 0;
            if (headers != null) {
                for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                    n += e.getKey() == null ? 0 : e.getKey().length();
                    if (e.getValue() != null) {
                        for (String v : e.getValue()) {
                            n += v == null ? 0 : v.length();
                        }
                    }
                }
            }
            return n;
        }
    }
}
