/*
 * Reads a tenant id from a JSON string and decides whether a new id differs from the one saved in
 * shared preferences for a uid.
 */
package com.sankuai.xm.im.corp;

import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.util.net.JsonWrapper;

import org.json.JSONException;

public class CorpUtils {
    /**
     * 根据 json 串获得 cid
     * @param corpInfo json串
     * @return 解析的 corpId
     */
    public static int parseCorpId(String corpInfo) {
        // The id stays -1 when the string is null or empty, has no cid, or fails to parse; for
        // example {"cid":12} gives 12.
        int cid = CorpInfo.NO_BIND_CORP_ID;
        if (!TextUtils.isEmpty(corpInfo)) {
            try {
                JsonWrapper responseJs = new JsonWrapper(corpInfo);
                if (responseJs.has("cid")) {
                    cid = responseJs.getInt("cid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cid;
    }

    /**
     * 对比新旧 corpId 是否变更；
     * 任一方为未绑定时视为未变更
     * @param uid 用户id
     * @param newCorpId 新corpId
     */
    public static boolean isCorpChanged(long uid, int newCorpId) {
        int oldCorpId = BaseManager.getSharedPreferences().getInt("CORP_ID_KEY_" + uid, CorpInfo.NO_BIND_CORP_ID);
        // For example, stored 5 with new 7 is a change, while a stored id that is absent or -1, or
        // a new id of -1, is not.
        if (newCorpId == oldCorpId || oldCorpId == CorpInfo.NO_BIND_CORP_ID || newCorpId == CorpInfo.NO_BIND_CORP_ID) {
            return false;
        } else {
            return true;
        }
    }
}
