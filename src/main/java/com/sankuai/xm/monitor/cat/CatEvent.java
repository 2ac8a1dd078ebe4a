package com.sankuai.xm.monitor.cat;

/**
 * One request outcome for the Cat monitor: url, result code, HTTP status and duration (ms).
 */
public class CatEvent {
    public String url;
    public int code;
    public int statusCode;
    public long time;
}
