package com.sankuai.xm.network.net;

/**
 * A network client's answer: status, body, headers, error text, length and the protocol type
 * (0 http, 8 https, 2/3 shark).
 */
public class NetworkResponse extends NetResponse {
    private String error;
    private long contentLength;
    private int protocolType;

    public String getErrorMessage() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public int getNetworkType() {
        return protocolType;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }
}
