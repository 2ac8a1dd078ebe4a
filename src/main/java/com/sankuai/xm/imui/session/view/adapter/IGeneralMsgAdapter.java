package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.GeneralMessage;

import java.util.Set;

/**
 * The host's views of general messages: the view types it has, and which one a message takes
 * (a negative type: none of them).
 */
public interface IGeneralMsgAdapter extends IExtraAdapter<GeneralMessage> {
    Set<Integer> getViewTypes();

    int getViewType(GeneralMessage message);
}
