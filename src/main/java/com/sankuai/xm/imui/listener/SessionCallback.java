package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.session.entry.Session;

import java.util.List;

/**
 * Told of every change of the session list.
 */
public interface SessionCallback {
    void onSessionChanged(List<Session> sessions);
}
