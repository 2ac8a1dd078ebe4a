package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.SessionMessageItem;

/**
 * How the status views beside a message look and react.
 */
public interface ICommonStatusAdapter {
    /**
     * The sending spinner's drawable, 0 for the default.
     */
    int getProgressBarResource(SessionMessageItem message);

    /**
     * Whether the status text (read state, recall failure) shows: View.VISIBLE or View.GONE.
     */
    int getMsgStatusVisibility(SessionMessageItem message);

    int getMsgStatusTextColor(SessionMessageItem message);

    void onMsgStatusClick(View view, SessionMessageItem message);

    void onMsgFailTipClick(View view, SessionMessageItem message);

    /**
     * 1 top, 3 bottom, else centred beside the message.
     */
    int getStatusGravity(SessionMessageItem message);
}
