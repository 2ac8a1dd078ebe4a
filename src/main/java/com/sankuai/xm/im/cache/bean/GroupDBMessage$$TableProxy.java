package com.sankuai.xm.im.cache.bean;

/**
 * Maps GroupDBMessage to grp_msg_info rows, keyed by msgUuid.
 */
public class GroupDBMessage$$TableProxy extends BeanTableProxy<GroupDBMessage> {
    public GroupDBMessage$$TableProxy() {
        super(GroupDBMessage.TABLE_NAME, GroupDBMessage.class, "msgUuid", "grp_session_sts_index:chatId,channel,sts", "grp_msgid_index:msgId");
    }
}
