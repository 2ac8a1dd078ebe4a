/*
 * Pairs a session-list view, which binds a presenter and displays session entries, with a
 * releasable presenter whose start triggers loading.
 */
package com.sankuai.xm.imui.sessionlist;

import com.sankuai.xm.imui.base.PresenterBinder;
import com.sankuai.xm.imui.base.Releasable;
import com.sankuai.xm.imui.session.entity.SessionEntry;

import java.util.List;

public interface SessionListContract {
    interface View2 extends PresenterBinder<Presenter> {
        void showSessions(List<SessionEntry> sessions);
    }

    interface Presenter extends Releasable {
        void start();
    }
}
