package com.dianping.picassocache;

/**
 * One cached resource, linking its URL to the local file that holds it.
 */
public class CacheItem {

    //The resource URL
    public String url;
    //The local file path
    public String filePath;

    public String md5;
    //The resource KEY, identifying the unique url+biuzName. Not persisted, generated in runtime
    public String key;

    public boolean valid;

}
