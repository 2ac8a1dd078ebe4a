package com.sankuai.xm.im.cache.bean;

/**
 * Maps KFDBMessage to kf_msg_info rows, keyed by msgUuid.
 */
public class KFDBMessage$$TableProxy extends BeanTableProxy<KFDBMessage> {
    public KFDBMessage$$TableProxy() {
        super(KFDBMessage.TABLE_NAME, KFDBMessage.class, "msgUuid", "kf_session_sts_index:chatId,peerUid,channel,sts", "kf_msgid_index:msgId");
    }
}
