package com.sankuai.xm.im.corp;

/**
 * 多租户 ID 持有类
 *
 */
public class CorpIdHolder {

    /**
     * Starts unbound (NO_BIND_CORP_ID) until setCorpId supplies an id.
     */
    private static int corpId = CorpInfo.NO_BIND_CORP_ID;

    /**
     * 取多租户 cid 信息
     * @return 租户 cid
     */
    public static int getCorpId() {
        return corpId;
    }

    /**
     * 设置多租户 cid 信息
     * @param id  多租户 ID
     */
    public static void setCorpId(int id) {
        corpId = id;
    }
}
