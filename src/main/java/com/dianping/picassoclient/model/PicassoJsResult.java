package com.dianping.picassoclient.model;

import java.util.HashMap;

/**
 * Scripts by name (content and hash) and where they came from: 200 fetched now, 201 from the
 * cache, 202 from the cache with every script preloaded.
 */
public class PicassoJsResult {
    public HashMap<String, String> jsContents = new HashMap<>();
    public HashMap<String, String> jsHashes = new HashMap<>();
    public int code;
}
