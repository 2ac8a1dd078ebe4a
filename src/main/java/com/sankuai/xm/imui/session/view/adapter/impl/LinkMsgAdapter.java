package com.sankuai.xm.imui.session.view.adapter.impl;

import android.view.View;

import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.ILinkMsgAdapter;

/**
 * Link views as they are: a tap opens the link, a long press shows the message menu.
 */
public class LinkMsgAdapter implements ILinkMsgAdapter {
    @Override
    public boolean onClick(View view, SessionMessageItem<LinkMessage> item) {
        return false;
    }

    @Override
    public boolean onLongClick(View view, SessionMessageItem<LinkMessage> item) {
        return false;
    }
}
