package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * The open session screen's listener for messages received while it is shown.
 */
public interface SessionEntryListener {
    void onReceiveMessages(List<IMMessage> messages);
}
