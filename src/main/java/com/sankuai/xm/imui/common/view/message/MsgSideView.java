/*
 * Callbacks a message's side view receives: setMessage hands over the item, and the update methods
 * refresh its status and receipt display afterwards.
 */
package com.sankuai.xm.imui.common.view.message;

import com.sankuai.xm.imui.session.entity.SessionMessageItem;

public interface MsgSideView {

    /**
     * 消息更改时回调
     */
    void onMessageChanged(SessionMessageItem message);

    /**
     * 更新消息的状态
     */
    void updateStatus(SessionMessageItem message);

    public void setMessage(SessionMessageItem message);

    /**
     * 刷新回执相关
     */
    void updateReceipt(SessionMessageItem message);
}
