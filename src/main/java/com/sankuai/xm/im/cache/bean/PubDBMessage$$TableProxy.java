package com.sankuai.xm.im.cache.bean;

/**
 * Maps PubDBMessage to pub_msg_info rows, keyed by msgUuid.
 */
public class PubDBMessage$$TableProxy extends BeanTableProxy<PubDBMessage> {
    public PubDBMessage$$TableProxy() {
        super(PubDBMessage.TABLE_NAME, PubDBMessage.class, "msgUuid", "pub_session_sts_index:chatId,peerUid,channel,sts", "pub_msgid_index:msgId");
    }
}
