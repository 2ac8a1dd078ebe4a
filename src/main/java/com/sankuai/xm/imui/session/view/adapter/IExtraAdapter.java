package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

/**
 * What a host may change of one kind of message view: taps and long presses on its content
 * (true when handled, so the view's own action is skipped).
 */
public interface IExtraAdapter<M extends IMMessage> {
    boolean onClick(View view, SessionMessageItem<M> item);

    boolean onLongClick(View view, SessionMessageItem<M> item);
}
