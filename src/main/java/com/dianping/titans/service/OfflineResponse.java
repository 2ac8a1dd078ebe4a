package com.dianping.titans.service;

import java.io.InputStream;
import java.util.Map;

/**
 * An answer from the offline files: the file's stream with its type, encoding, status and headers.
 */
public final class OfflineResponse {

    public String mime;
    public String encoding;
    public int err;
    public String errMsg;
    public Map<String, String> headers;
    public InputStream data;
    public long size;
    public String scope;
    public String group;
}
