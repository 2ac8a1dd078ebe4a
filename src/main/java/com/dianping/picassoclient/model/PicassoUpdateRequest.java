package com.dianping.picassoclient.model;

import java.util.List;

/**
 * What to fetch: a group, one script or a list of scripts. A cache older than scheduledTime (the
 * version time stamp) is fetched again; tag is passed on to the server.
 */
public class PicassoUpdateRequest {
    public String group;
    public String jsName;
    public List<String> jsNames;
    public Long scheduledTime;
    public String tag;

    public PicassoUpdateRequest() {
    }

    public PicassoUpdateRequest(String group, String jsName, List<String> jsNames) {
        this.group = group;
        this.jsName = jsName;
        this.jsNames = jsNames;
    }

    public PicassoUpdateRequest(String group, String jsName, List<String> jsNames, String tag, Long scheduledTime) {
        this(group, jsName, jsNames);
        this.tag = tag;
        this.scheduledTime = scheduledTime;
    }

    @Override
    public String toString() {
        return "{group:" + group + ", jsName:" + jsName + ", jsNames:" + jsNames + ", scheduledTime:" + scheduledTime + ", tag:" + tag + "}";
    }
}
