package com.sankuai.xm.im.message.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message carrying a file: the local path, and once uploaded the file server's url and token.
 * custom is a JSON object of the sender's extra keys.
 */
public class MediaMessage extends IMMessage {
    private String mPath = "";
    private String mUrl = "";
    private String mToken = "";
    private String mName = "";
    private long mSize;
    private String mCustom = "";

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getTransferPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getToken() {
        return mToken;
    }

    public String getFileToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    /**
     * The custom JSON, cut down to the given keys (all keys when none are given).
     */
    public String getCustom(String... keys) {
        return pick(mCustom, keys);
    }

    /**
     * Stores the custom JSON, cut down to the given keys (all keys when none are given).
     */
    public void setCustom(String custom, String... keys) {
        this.mCustom = pick(custom, keys);
    }

    private static String pick(String json, String[] keys) {
        if (json == null || json.isEmpty() || keys == null || keys.length == 0) {
            return json;
        }
        try {
            JSONObject all = new JSONObject(json);
            JSONObject picked = new JSONObject();
            for (String key : keys) {
                if (all.has(key)) {
                    picked.put(key, all.get(key));
                }
            }
            return picked.toString();
        } catch (JSONException e) {
            return json;
        }
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof MediaMessage) {
            MediaMessage media = (MediaMessage) msg;
            media.mPath = mPath;
            media.mUrl = mUrl;
            media.mToken = mToken;
            media.mName = mName;
            media.mSize = mSize;
            media.mCustom = mCustom;
        }
    }
}
