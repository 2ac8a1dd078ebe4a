/*
 * Default common and status behaviour of message rows. Avatar taps and status taps do nothing, a
 * long press opens the message menu, and a tap on the failure tip resends a failed message. The
 * status views use gray text, the default spinner and centred placement.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.graphics.Color;
import android.view.View;

import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;
import com.sankuai.xm.imui.session.view.menu.MenuUtils;

/**
 * The default behaviour of message views: avatar taps do nothing, a long press shows the
 * message menu, a tap on the failure icon sends the message again.
 */
public class CommonAdapter implements ICommonAdapter, ICommonStatusAdapter {
    @Override
    public void onAvatarClick(View view, SessionMessageItem message) {
    }

    @Override
    public boolean onMsgLongClick(View view, SessionMessageItem message) {
        MenuUtils.showLongClickMenu(view, message.getMessage(), MenuUtils.buildMenuItems(view.getContext(), message), null);
        // True tells Android the long press was consumed.
        return true;
    }

    @Override
    public int getProgressBarResource(SessionMessageItem message) {
        return 0;
    }

    @Override
    public int getMsgStatusVisibility(SessionMessageItem message) {
        return View.VISIBLE;
    }

    @Override
    public int getMsgStatusTextColor(SessionMessageItem message) {
        return Color.GRAY;
    }

    @Override
    public void onMsgStatusClick(View view, SessionMessageItem message) {
    }

    @Override
    public void onMsgFailTipClick(View view, SessionMessageItem message) {
        // Only a message whose status is send-failed is resent; taps in any other status are
        // ignored.
        if (message.getMessage().getMsgStatus() == Message.STATUS_SEND_FAILED) {
            ImuiClient.getInstance().sendMessage(message.getMessage(), true);
        }
    }

    @Override
    public int getStatusGravity(SessionMessageItem message) {
        // 2 is neither 1 nor 3, so the status sits centred beside the message.
        return 2;
    }
}
