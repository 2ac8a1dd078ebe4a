/*
 * Maps numeric API ids to request paths and prefixes a path with the host from the current
 * environment setting, read from SettingManager on each call. getUrlById looks the path up by id;
 * getUrl takes a path directly.
 */
package com.sankuai.xm.imui.controller;

import com.sankuai.xm.network.setting.SettingManager;

import java.util.HashMap;

public class ApiUrls {
    public static final int API_GET_MENU = 1;
    public static final int API_TAP_MENU = 2;
    public static final int API_GET_OCCUPANTS = 21;
    public static final int API_GET_NOTICE_INDEX = 22;

    /**
     * Example: getUrlById(API_GET_MENU) gives the host followed by "/pubinfo/menu/get"; an id not
     * in the map makes get return null, and concatenation appends "null".
     */
    private static final HashMap<Integer, String> paths = new HashMap<Integer, String>() {{
        // Menu
        put(API_GET_MENU, "/pubinfo/menu/get");
        put(API_TAP_MENU, "/pubinfo/menu/click");

        // Group
        put(API_GET_OCCUPANTS, "/ginfo/api/v2/occupant/members");
        put(API_GET_NOTICE_INDEX, "/mtinfo/api/v1/groupAnnouncement/getIndex");
    }};

    public static String getUrlById(int id) {
        // getHost is called with false for every URL, so a changed environment applies to the next
        // URL built.
        return SettingManager.getInstance().getEnvSetting().getHost(false) + paths.get(id);
    }

    public static String getUrl(String path) {
        return SettingManager.getInstance().getEnvSetting().getHost(false) + path;
    }
}
