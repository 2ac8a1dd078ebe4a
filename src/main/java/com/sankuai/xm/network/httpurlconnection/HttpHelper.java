/*
 * Sends GET, POST, PUT and DELETE requests through an HttpCall from HttpEngineProvider and returns
 * the outcome as a Response2. Each method builds the call with the same default headers plus the
 * caller's, then sets the method. POST and PUT also add a Content-Length and a body writer. Each
 * then reads the status code, the length and the reply text. readResponse turns the input stream
 * into one string, decoding gzip when the server says so, and replaces the header length with a
 * byte count. Each call is disconnected in a finally block, so it is released even when a step
 * throws.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.text.TextUtils;

import com.sankuai.xm.base.util.CountingInputStream;
import com.sankuai.xm.log.Logger2;
import com.sankuai.xm.network.http.HttpCall;
import com.sankuai.xm.network.http.HttpEngineProvider;
import com.sankuai.xm.network.http.RequestBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 支持keep-alive http连接
 */
public class HttpHelper {

    /**
     * Result holder that the request methods fill step by step; its defaults (result code 1, HTTP
     * 200, empty strings and maps, length 0) stay for any field a method leaves unset.
     */
    public static class Response2 {
        /**
         * 0 marks a 200, 201 or 204 reply and 1 any other status; it starts at 1 until a method
         * decides.
         */
        private int resultCode = 1;
        private String body = "";
        private int httpCode = 200;
        private String contentType = "";
        private Map<String, List<String>> headers = new HashMap<>();
        private Map<String, List<String>> extraHeaders = new HashMap<>();
        /**
         * First taken from the response header, then replaced by readResponse with its stream byte
         * count whenever a stream was present.
         */
        private long contentLength = 0;

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public int getHttpCode() {
            return httpCode;
        }

        public void setHttpCode(int httpCode) {
            this.httpCode = httpCode;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public void setExtraHeaders(Map<String, List<String>> headers) {
            this.extraHeaders = headers;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }
    }

    /**
     * Returns only after the whole reply is read; connection and stream failures propagate as
     * exceptions rather than being folded into the result.
     */
    public static Response2 get(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        Response2 result = new Response2();
        HttpCall conn = null;
        try {
            conn = buildRequest(url, headers, connectTimeout, readTimeout);
            conn.setMethod("GET");
            // Records the headers the call will send, taken after buildRequest so it includes both
            // the defaults and the caller's headers.
            result.setExtraHeaders(conn.getRequestHeaders());
            // The status read here decides, further down, whether the reply text is treated as
            // success or error.
            int httpCode = conn.getResponseCode();
            result.setHttpCode(httpCode);
            result.setContentLength(conn.getContentLength());
            String responseBody = readResponse(conn, result);
            // Only 200, 201 and 204 count as success; a 404, for example, gives result code 1 and
            // keeps the error text as the body.
            if (200 == httpCode || 201 == httpCode
                    || 204 == httpCode) { // 响应成功
                result.setResultCode(0);
                result.setContentType(responseBody);
            } else { // 响应错误
                result.setResultCode(1);
                result.setBody(responseBody);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    public static Response2 post(String url, final String content, Map<String, String> headers,
                                int connectTimeout, int readTimeout) throws Exception {
        Response2 result = new Response2();
        HttpCall conn = null;
        OutputStream outputStream = null;
        try {
            // Length in bytes, not characters: under a UTF-8 default charset "héllo" is 5
            // characters but 6 bytes, so Content-Length is 6. Null and "" both give 0.
            int len = TextUtils.isEmpty(content) ? 0 : content.getBytes().length;
            conn = buildRequest(url, headers, connectTimeout, readTimeout);
            conn.setDoOutput(true);
            conn.setMethod("POST");
            // Added before the header snapshot below, so the recorded headers include it.
            conn.addHeader("Content-Length", "" + len);
            result.setExtraHeaders(conn.getRequestHeaders());
            // Encoded with the same default charset as len, so the declared length matches the
            // bytes written; null becomes an empty body instead of failing.
            final byte[] bytes = content == null ? new byte[0] : content.getBytes();
            // The body is handed over as a writer that copies the prepared bytes to whatever
            // stream the HttpCall supplies.
            conn.setBody(new RequestBody() {
                @Override
                public void writeTo(OutputStream outputStream) {
                    try {
                        outputStream.write(bytes);
                        outputStream.flush();
                    } catch (Exception e) {
                        // A failed write is passed on to the caller.
                        Logger2.error("HttpRequest", e);
                        // The overriding writeTo declares no checked exceptions, so the failure is
                        // rethrown as a RuntimeException.
                        throw new RuntimeException(e);
                    }
                }
            });
            int httpCode = conn.getResponseCode();
            result.setHttpCode(httpCode);
            result.setContentLength(conn.getContentLength());
            String responseBody = readResponse(conn, result);
            if (200 == httpCode || 201 == httpCode
                    || 204 == httpCode) { // 响应成功
                result.setResultCode(0);
                result.setContentType(responseBody);
            } else { // 响应错误
                result.setResultCode(1);
                result.setBody(responseBody);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Follows the same steps as post, with the same length calculation, header order, body writer
     * and success rule; only the method name differs.
     */
    public static Response2 put(String url, final String content, Map<String, String> headers,
                                 int connectTimeout, int readTimeout) throws Exception {
        Response2 result = new Response2();
        HttpCall conn = null;
        OutputStream outputStream = null;
        try {
            int len = TextUtils.isEmpty(content) ? 0 : content.getBytes().length;
            conn = buildRequest(url, headers, connectTimeout, readTimeout);
            conn.setDoOutput(true);
            conn.setMethod("PUT");
            conn.addHeader("Content-Length", len + "");
            result.setExtraHeaders(conn.getRequestHeaders());

            final byte[] bytes = content == null ? new byte[0] : content.getBytes();
            conn.setBody(new RequestBody() {
                @Override
                public void writeTo(OutputStream outputStream) {
                    try {
                        outputStream.write(bytes);
                        outputStream.flush();
                    } catch (Exception e) {
                        // A failed write is passed on to the caller.
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }
                }
            });
            int httpCode = conn.getResponseCode();
            result.setHttpCode(httpCode);
            result.setContentLength(conn.getContentLength());
            String responseBody = readResponse(conn, result);
            if (200 == httpCode || 201 == httpCode
                    || 204 == httpCode) { // 响应成功
                result.setResultCode(0);
                result.setContentType(responseBody);
            } else { // 响应错误
                result.setResultCode(1);
                result.setBody(responseBody);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Same flow as get with the DELETE method and no request body.
     */
    public static Response2 delete(String url, Map<String, String> headers, int connectTimeout, int readTimeout) throws Exception {
        Response2 result = new Response2();
        HttpCall conn = null;
        try {
            conn = buildRequest(url, headers, connectTimeout, readTimeout);
            conn.setMethod("DELETE");
            result.setExtraHeaders(conn.getRequestHeaders());
            int httpCode = conn.getResponseCode();
            result.setHttpCode(httpCode);
            result.setContentLength(conn.getContentLength());
            String responseBody = readResponse(conn, result);
            if (200 == httpCode || 201 == httpCode
                    || 204 == httpCode) { // 响应成功
                result.setResultCode(0);
                result.setContentType(responseBody);
            } else { // 响应错误
                result.setResultCode(1);
                result.setBody(responseBody);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Adds four fixed headers (UTF-8 charset, JSON content type, keep-alive, gzip accepted), then
     * each caller header after them; a null map adds nothing beyond the defaults.
     */
    private static HttpCall buildRequest(String url, Map<String, String> extraHeaders, int connectTimeout, int readTimeout) throws Exception {
        HttpCall conn = createConnection(url);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        conn.addHeader("Accept-Charset", "UTF-8");
        conn.addHeader("Content-Type", "application/json");
        conn.addHeader("Connection", "Keep-Alive");
        // Advertising gzip is why readResponse checks Content-Encoding and unwraps the stream.
        conn.addHeader("Accept-Encoding", "gzip");
        if (extraHeaders != null) {
            for (String key : extraHeaders.keySet()) {
                conn.addHeader(key, extraHeaders.get(key));
            }
        }

        return conn;
    }

    private static HttpCall createConnection(String url) throws Exception {
        return HttpEngineProvider.newCall(url);
    }

    /**
     * Returns the whole reply as one string and stores a byte count in response. With no stream it
     * returns the text of conn.getError() if there is one, else "", and leaves the length as it
     * was.
     */
    private static String readResponse(HttpCall conn, Response2 response) throws Exception {

        InputStream inputStream = null;
        InputStream wrapInputStream = null;
        CountingInputStream countingInputStream = null;
        try {
            inputStream = conn.getInputStream();
            if (inputStream == null) {
                if (conn.getError() != null) {
                    return conn.getError().toString();
                }
                return "";
            }
            countingInputStream = new CountingInputStream(inputStream);
            // Only a "gzip" value, in any letter case, turns on decompression. The counting
            // wrapper sits beneath the GZIP decoder, so it counts bytes as received: 1,000 bytes
            // sent compressed to 300 give a count of 300.
            wrapInputStream = "gzip".equalsIgnoreCase(conn.getHeader("Content-Encoding")) ? new GZIPInputStream(countingInputStream) : countingInputStream;
            // No charset is passed, so bytes are decoded with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(wrapInputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            // Overwrites the header-based length that the caller stored just before this call.
            response.setContentLength(countingInputStream.getCount());
            return builder.toString();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (wrapInputStream != null) {
                wrapInputStream.close();
            }
            if (countingInputStream != null) {
                countingInputStream.close();
            }
        }
    }

}
