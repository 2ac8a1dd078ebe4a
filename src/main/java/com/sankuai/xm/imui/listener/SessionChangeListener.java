package com.sankuai.xm.imui.listener;

import com.sankuai.xm.im.session.entry.Session;

import java.util.List;

/**
 * A session list's view of the IM sessions: changed or new ones, and deleted ones.
 */
public interface SessionChangeListener {
    void onSessionListChange(List<Session> changedSessions);

    void onSessionDeleted(List<Session> deletedSessions);
}
