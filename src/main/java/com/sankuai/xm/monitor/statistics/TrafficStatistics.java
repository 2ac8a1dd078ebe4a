/*
 * Gathers the fields of one "traffic" stat through chained setters and reports the map through
 * DataReporterWrapper; the header sizes are taken as numbers from the caller, and the URL path is
 * kept beside the host.
 */
package com.sankuai.xm.monitor.statistics;

import com.sankuai.xm.extendwrapper.DataReporterWrapper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Bytes sent and received by one HTTP exchange, reported as the "traffic" stat.
 */
public class TrafficStatistics {
    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public static Builder create() {
            return new Builder();
        }

        /**
         * Stores host and path separately, so the port and query string of the URL are not
         * reported.
         */
        public Builder setUrl(URL url) {
            values.put("host", url.getHost());
            values.put("path", url.getPath());
            return this;
        }

        public Builder setType(int type) {
            values.put("type", type);
            return this;
        }

        public Builder setRequestHeaderSize(long size) {
            values.put("req_header", size);
            return this;
        }

        public Builder setRequestBodySize(long size) {
            values.put("req_body", size);
            return this;
        }

        public Builder setResponseHeaderSize(long size) {
            values.put("resp_header", size);
            return this;
        }

        public Builder setResponseBodySize(long size) {
            values.put("resp_body", size);
            return this;
        }

        /**
         * Only the keys whose setters ran are in the map that is sent.
         */
        public void report() {
            DataReporterWrapper.getInstance().reportStat("traffic", values);
        }
    }
}
