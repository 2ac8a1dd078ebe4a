/*
 * Binds PersonalDBMessage to msg_info, keyed by msgUuid, with non-unique indexes on the sender,
 * per-session cts and sts, cts alone, and msgId.
 */
package com.sankuai.xm.im.cache.bean;

/**
 * Maps PersonalDBMessage to msg_info rows, keyed by msgUuid.
 */
public class PersonalDBMessage$$TableProxy extends BeanTableProxy<PersonalDBMessage> {
    public PersonalDBMessage$$TableProxy() {
        super(PersonalDBMessage.TABLE_NAME, PersonalDBMessage.class, "msgUuid", "message_sender_index:fromUid", "message_session_cts_index:chatId,peerAppId,channel,cts", "message_session_sts_index:chatId,peerAppId,channel,sts", "message_cts_index:cts", "msgid_index:msgId");
    }
}
