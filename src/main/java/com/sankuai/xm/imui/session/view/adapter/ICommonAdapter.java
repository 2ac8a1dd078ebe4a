package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.SessionMessageItem;

/**
 * What a host may change of every message view: the avatar tap and the long press (true when
 * handled).
 */
public interface ICommonAdapter {
    void onAvatarClick(View view, SessionMessageItem message);

    boolean onMsgLongClick(View view, SessionMessageItem message);
}
