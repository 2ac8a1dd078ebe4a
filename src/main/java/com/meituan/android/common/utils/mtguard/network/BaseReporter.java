/*
 * Sends a string to the guard server by HTTP POST and passes the status and body to an optional
 * response parser. Instances come from Builder, which holds the context, the parser and the
 * /v1/report path. report connects to server() plus that path, writes the data as UTF-8, reads the
 * answer and returns whether the status was 200. server() is protected and can be overridden by a
 * subclass to use another host.
 */
package com.meituan.android.common.utils.mtguard.network;

import android.content.Context;

import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.utils.mtguard.MTGLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** POSTs data to a guard server path and hands the answer to the response parser. */
public class BaseReporter {
    protected final Context context;
    private final IResponseParser parser;
    private final String path;

    protected BaseReporter(Builder builder) {
        context = builder.context;
        parser = builder.parser;
        path = builder.path;
    }

    /** The server to report to. */
    protected String server() {
        // Reads the shared volatile setting on every call, so a change takes effect on the next
        // report.
        return MTGConfigs.server;
    }

    public boolean report(String data) {
        return report(data, MTGContentType.plain_text);
    }

    /** Sends the data (on the calling thread); true when the server took it. */
    public boolean report(String data, MTGContentType type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type.mime);
            try (OutputStream out = conn.getOutputStream()) {
                // The body is encoded as UTF-8, matching the charset declared by both content
                // types.
                out.write(data.getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Statuses of 400 and above carry their body on the error stream. getErrorStream may
            // return null, and the loop below then leaves the body empty.
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                byte[] buffer = new byte[1024];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            conn.disconnect();
            if (parser != null) {
                // The parser sees every answer, non-200 ones included, while the return value
                // treats only code 200 as success.
                parser.onResponse(code, body.toString("UTF-8"));
            }
            return code == 200;
        } catch (Exception e) {
            MTGLog.MTGuardLog.error(e);
            if (parser != null) {
                // Any exception while connecting, writing or reading goes to onError instead of
                // onResponse, and report returns false.
                parser.onError(e);
            }
            return false;
        }
    }

    public static class Builder {
        protected Context context;
        protected IResponseParser parser;
        /**
         * Builder has no setter for the path, so its reporters use /v1/report.
         */
        protected String path = "/v1/report";

        public Builder addResponseParser(IResponseParser responseParser) {
            parser = responseParser;
            return this;
        }

        public Builder addContext(Context context) {
            this.context = context;
            return this;
        }

        public BaseReporter build() {
            return new BaseReporter(this);
        }
    }
}
