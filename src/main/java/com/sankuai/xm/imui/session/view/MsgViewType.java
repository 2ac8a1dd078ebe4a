package com.sankuai.xm.imui.session.view;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * The message list's view types: text 1, voice 2, image 4, link 6, emotion 11, general 16
 * (the host's views) and 18 for what no view shows.
 */
public class MsgViewType {
    public static final int[] VIEW_TYPES = {1, 2, 4, 6, 11, 16, 18};

    public static int getMsgViewType(IMMessage message) {
        if (message == null) {
            return 18;
        }
        switch (message.getMsgType()) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 11:
                return message.getMsgType();
            case 17:
                return 16;
            default:
                return 18;
        }
    }
}
