package com.meituan.android.common.statistics.pageinfo;


import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The pages by page key (see AppUtil.generatePageInfoKey). */
public class PageInfoManager {
    private static final PageInfoManager INSTANCE = new PageInfoManager();
    private final Map<String, PageInfo> pages = new ConcurrentHashMap<>();

    public static PageInfoManager getInstance() {
        return INSTANCE;
    }

    public PageInfo getPageInfo(String key) {
        return key == null ? null : pages.get(key);
    }

    /** The page of this key, made when missing; a non-empty name replaces the old one. */
    public synchronized PageInfo addPageInfo(String key, String pageName) {
        if (key == null) {
            key = "";
        }
        PageInfo info = pages.get(key);
        if (info == null) {
            info = new PageInfo(key, pageName);
            pages.put(key, info);
        } else if (pageName != null && pageName.length() > 0) {
            info.setPageName(pageName);
        }
        return info;
    }

    public void remove(String key) {
        if (key != null) {
            pages.remove(key);
        }
    }
}
