/*
 * Keeps a process-wide map from module name to the URL of the page that draws it; setting a name
 * again replaces its URL, and an unknown name gets null.
 */
package com.dianping.picasso;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Which Picasso page draws a module, by module name.
 */
public class PicassoModuleMapping {
    private static final PicassoModuleMapping INSTANCE = new PicassoModuleMapping();

    private final ConcurrentHashMap<String, String> urls = new ConcurrentHashMap<>();

    public static PicassoModuleMapping getInstance() {
        return INSTANCE;
    }

    public void setPicassoUrl(String moduleName, String picassoUrl) {
        urls.put(moduleName, picassoUrl);
    }

    public String getPicassoUrl(String moduleName) {
        return urls.get(moduleName);
    }
}
