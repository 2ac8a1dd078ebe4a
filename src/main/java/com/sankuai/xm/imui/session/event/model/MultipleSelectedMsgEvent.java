/*
 * Carries one message's selection change over the session's event bus. SessionFragment acts only
 * on a selection made outside multi-select mode, which starts that mode with this message
 * selected.
 */
package com.sankuai.xm.imui.session.event.model;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * A message was selected (which starts multi-select) or unselected.
 */
public class MultipleSelectedMsgEvent {
    private boolean selected;
    private IMMessage message;

    public static MultipleSelectedMsgEvent create(boolean selected, IMMessage message) {
        MultipleSelectedMsgEvent event = new MultipleSelectedMsgEvent();
        event.selected = selected;
        event.message = message;
        return event;
    }

    public boolean isSelected() {
        return selected;
    }

    public IMMessage getMessage() {
        return message;
    }
}
