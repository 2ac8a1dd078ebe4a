/*
 * Carries the messages chosen for forwarding over SessionConfigProvider's bus, where
 * SessionFragment's callback takes it as the signal to leave multi-select mode.
 */
package com.sankuai.xm.imui.session.event.model;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

/**
 * Messages the user chose to forward.
 */
public class ForwardMessageEvent {
    private List<IMMessage> messages;

    public static ForwardMessageEvent create(List<IMMessage> messages) {
        ForwardMessageEvent event = new ForwardMessageEvent();
        event.messages = messages;
        return event;
    }

    public List<IMMessage> getMessages() {
        return messages;
    }
}
