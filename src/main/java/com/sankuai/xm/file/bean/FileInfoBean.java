/*
 * Holds a file record from the file server; parse fills url, token, name, md5 and size from a JSON
 * object.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONObject;

/**
 * A stored file as the file server describes it.
 */
public class FileInfoBean {
    private String url;
    private String token;
    private String name;
    private String md5;
    private long size;

    public void parse(JSONObject data) {
        if (data != null) {
            // Missing keys become "" or 0. A null object leaves every field unchanged, which is
            // null or 0 on a new bean.
            url = data.optString("url", "");
            token = data.optString("token", "");
            name = data.optString("name", "");
            md5 = data.optString("md5", "");
            size = data.optLong("size", 0L);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }
}
