/*
 * Maps integer endpoint codes to relative HTTP paths and joins them to the base URL from the host
 * settings. The table is written only by its initializer when the class loads, so lookups need no
 * locking. Callers pick a path by code through getPath, or pass a raw path to getFullPath when no
 * code exists for it.
 */
package com.sankuai.xm.im.http;

import com.sankuai.xm.network.setting.HostSettingManager;

import java.util.HashMap;

public class UrlPaths {
    /**
     * Keys are not contiguous, and insertion order carries no meaning in a HashMap; codes 6 and 7
     * resolve to the same path, so both lead to one endpoint.
     */
    private static final HashMap<Integer, String> PATHS = new HashMap<Integer, String>() {{
        put(1, "/msg/api/chat/v3/chatlist");
        put(2, "/pubread/v1/user/chat/getPubList/byAppId/limit");
        put(3, "/msg/api/chat/v1/remove/chatlist");
        put(4, "/pubread/v1/user/chat/remove");
        put(5, "/fusion/message/v1/chat/delete/channel");
        put(6, "/msg/api/chat/v1/delete/chatlist/all");
        put(7, "/msg/api/chat/v1/delete/chatlist/all");
        put(8, "/msg/api/chat/v3/chatlist/channel/deleteall");
        put(10, "/kefu/api/info/v1/getChatlist/byAppId");
        put(11, "/msg/api/chat/v1/recent/1v1");
        put(12, "/msg/api/chat/v3/history/channel/bytime");
        put(13, "/msg/api/chat/v3/history/channel/byid");
        put(14, "/msg/api/chat/v1/recent/group");
        put(16, "/msg/api/chat/v1/remove/message");
        put(17, "/msg/api/chat/v3/history/channel/initial");
        put(18, "/msg/api/chat/v1/message/single");
        put(20, "/search/api/v4/msg/dialog");
        put(19, "/msg/api/chat/v3/history/channel/byrange");
        put(21, "/fusion/file-msg/v1/files/msg.json");
        put(22, "/ginfo/api/v1/occupant/jointime");

        put(51, "/msg/api/pub/v1/recent/chat");
        put(52, "/msg/api/pub/v3/history/chat/channel/bytime");
        put(53, "/msg/api/pub/v3/history/broadcast/channel/byTime");
        put(54, "/msg/api/pub/v1/single");
        put(55, "/msg/api/pub/v3/history/chat/kf/channel/bytime");
        put(56, "/msg/api/pub/v3/history/chat/channel/byid");
        put(57, "/msg/api/pub/v3/history/chat/kf/channel/byid");
        put(58, "/msg/api/pub/v3/history/broadcast/channel/byid");

        put(59, "/msg/api/kefu/v1/history/chat/kf/mergebyuid/channel");
        put(60, "/msg/api/kefu/v1/history/chat/kf/byrange/channel");
        put(61, "/msg/api/kefu/v1/history/chat/byid");
        put(67, "/msg/api/kefu/v1/history/chat/byid/channel");
        put(64, "/msg/api/kefu/v1/recent/chat");

        put(70, "/msg/api/chat/v3/message/exist");
        put(71, "/msg/api/pub/v3/message/exist");
        put(72, "/msg/api/kefu/v1/message/exist");

        put(200, "/read/api/v2/list");
        put(201, "/pubread/v3/user/chat/getUnread/byAppId");
        put(202, "/kefu/api/info/v1/getReadTime/byAppId");

        put(301, "/receipt/api/v1/list");
        put(302, "/receipt/api/v1/count");

        put(65, "/kefu/api/chatlist/v3/serving");
        put(66, "/kefu/api/chatlist/v3/done");

        put(68, "/msg/api/chat/v3/message/previous");
        put(69, "/msg/api/pub/v3/message/previous");

        put(402, "/clientInst/v1/api/callback/logSettingResult");
        put(403, "/clientInst/v1/api/callback/extractResult");

        put(404,"/xs/file/v1");
        // getPath does not fill the two %s placeholders, so the caller must String.format the
        // result with two arguments; code 1000 yields the base URL plus "/xs/v2/emotion/%s?t=%s"
        // before formatting.
        put(1000, "/xs/v2/emotion/%s?t=%s");

        put(501, "/msg/api/read/v1/config/tenant/opposite");
        put(502, "/msg/api/read/v1/opposite/im/unread/bothchats");
        put(503, "/pubread/v1/user/chat/config/tenant/opposite");
        put(504, "/pubread/v1/user/chat/opposite/getReadList");
        put(505, "/receipt/api/v1/group/config");
        put(506, "/receipt/api/v1/group/list");

        //vcard相关的http接口
        put(511, "/uinfo/api/v1/user/get");
        put(512, "/pubinfo/info/v1/get/simple");
        put(513, "/kefu/api/info/v1/getBizVCard");
        put(514, "/ginfo/api/v1/get");
    }};

    /**
     * 获取全路径
     */
    public static String getPath(int point) {
        // The base URL is fetched on every call rather than cached here. An unknown code makes
        // PATHS.get return null, and string concatenation then appends the text "null" instead of
        // throwing.
        return HostSettingManager.getInstance().getSetting().getBaseUrl(false) + PATHS.get(point);
    }

    /**
     * 如果找不到path，可使用路径生成方法
     */
    public static String getFullPath(String unknownPath) {
        // unknownPath is appended verbatim with no separator added, so it should carry its own
        // leading slash, as the table entries do.
        return HostSettingManager.getInstance().getSetting().getBaseUrl(false) + unknownPath;
    }

}
