/*
 * Keeps the ordered list of sessions behind the session list view and hands it to the view after
 * every change. start() loads the full list once through ImuiClient, and afterwards the registry's
 * deletion and change callbacks post their work to the main looper before mutating the list. Each
 * change resorts the list, pinned sessions first and then by descending sortTime, and passes the
 * same list object to showSessions. The constructor registers with SessionListenerRegistry, and
 * release() must be called to unregister it.
 */
package com.sankuai.xm.imui.sessionlist;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.base.ValueHolder;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.listener.SessionChangeListener;
import com.sankuai.xm.imui.listener.SessionListenerRegistry;
import com.sankuai.xm.imui.session.entity.SessionEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SessionListPresenter extends ValueHolder<SessionListContract.View2> implements SessionChangeListener, SessionListContract.Presenter {
    /**
     * A random key per instance, so each presenter registers and unregisters only its own entry.
     */
    protected final String sessionListenerKey = UUID.randomUUID().toString();
    /**
     * This same object goes to the view, whose adapter stores the reference, so later changes to
     * it are what the next refresh shows.
     */
    private List<SessionEntry> sessions = new ArrayList<>();

    public SessionListPresenter(SessionListContract.View2 view) {
        super(view);
        SessionListenerRegistry.getInstance().register(sessionListenerKey, this);
    }

    @Override
    public void release() {
        SessionListenerRegistry.getInstance().unregister(sessionListenerKey);
        // The registry entry is removed before the held view is released.
        super.release();
    }

    @Override
    public void start() {
        ImuiClient.getInstance().querySessionList(new MainThreadResultCallback<List<SessionEntry>>() {
            @Override
            public void handleResult(List<SessionEntry> sessionList) {
                // An empty result or a missing view leaves the current list and screen unchanged.
                if (CollectionUtils2.isEmpty(sessionList) || value == null) {
                    return;
                }
                // sortSessions sorts the given list in place and returns it.
                sessions = sortSessions(sessionList);
                refreshView();
            }
        });
    }

    @Override
    public void onSessionDeleted(final List<Session> changedSessions) {
        // Skips posting when there is no view; the task checks again because the view can change
        // before it runs.
        if (value == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private TraceInfo traceInfo = TraceManager.capture();

            @Override
            public void run() {
                TraceManager.begin(traceInfo);
                if (value == null) {
                    TraceManager.end(traceInfo);
                    return;
                }
                for (Session entry : changedSessions) {
                    SessionId sessionId = entry.getSessionId();
                    // Linear search per deleted session. The loop breaks before ++index, so index
                    // is the match position; a match at the third entry gives index 2.
                    Iterator<SessionEntry> iterator = sessions.iterator();
                    int index = 0;
                    boolean findEntry = false;
                    while (iterator.hasNext()) {
                        SessionEntry sessionEntry = iterator.next();
                        if (isSameSession(sessionEntry.getSessionId(), sessionId)) {
                            findEntry = true;
                            break;
                        }
                        ++index;
                    }
                    if (findEntry) {
                        ErrorReporter.report("SessionListPresenter::onSessionDeleted:: chat = %d, key = %s", sessionId.getChatId(), sessionId.getKey());
                        // Removal happens after the iterator is abandoned, so it cannot raise
                        // ConcurrentModificationException; sessions that are not found are
                        // ignored.
                        sessions.remove(index);
                    }
                }
                // Removing items keeps the remaining order, but the list is resorted anyway before
                // the view refresh.
                sessions = sortSessions(sessions);
                refreshView();
                TraceManager.end(traceInfo);
            }
        });
    }

    @Override
    public void onSessionListChange(final List<Session> changedSessions) {
        if (value == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private TraceInfo traceInfo = TraceManager.capture();

            @Override
            public void run() {
                TraceManager.begin(traceInfo);
                if (value == null) {
                    TraceManager.end(traceInfo);
                    return;
                }
                for (Session entry : changedSessions) {
                    SessionId sessionId = entry.getSessionId();
                    ErrorReporter.log("SessionListPresenter::onSessionListChange:: chat = %d, key = %s", sessionId.getChatId(), sessionId.getKey());
                    boolean findEntry = false;
                    Iterator<SessionEntry> iterator = sessions.iterator();
                    while (iterator.hasNext()) {
                        SessionEntry sessionEntry = iterator.next();
                        if (isSameSession(sessionEntry.getSessionId(), sessionId)) {
                            findEntry = true;
                            // An existing entry is updated in place, and the resort below moves it
                            // if its pin or sortTime changed.
                            sessionEntry.update(entry);
                            break;
                        }
                    }
                    if (!findEntry) {
                        // A session that is not in the list yet is appended, then placed by the
                        // resort.
                        SessionEntry se = new SessionEntry(entry);
                        sessions.add(se);
                    }
                }
                sessions = sortSessions(sessions);
                refreshView();
                TraceManager.end(traceInfo);
            }
        });
    }

    private void refreshView() {
        SessionListContract.View2 view = this.value;
        if (view != null) {
            view.showSessions(sessions);
        }
    }

    protected List<SessionEntry> sortSessions(List<SessionEntry> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        // Example: A pinned with sortTime 5, B unpinned with 9 and C unpinned with 7 sort as A, B,
        // C.
        Collections.sort(list, new Comparator<SessionEntry>() {
            @Override
            public int compare(SessionEntry o1, SessionEntry o2) {
                if (o1.isTop() && !o2.isTop()) {
                    return -1;
                }
                if (!o1.isTop() && o2.isTop()) {
                    return 1;
                }
                // Descending by sortTime, with 0 for equal times, so Collections.sort's stable
                // merge keeps ties in their prior order.
                return o1.getSortTime() > o2.getSortTime() ? -1 : (o1.getSortTime() == o2.getSortTime() ? 0 : 1);
            }
        });
        return list;
    }

    /**
     * Two null ids count as the same session, and one null id never matches a non-null one.
     */
    private boolean isSameSession(SessionId sessionId1, SessionId sessionId2) {
        if (sessionId1 != null && sessionId2 != null) {
            return sessionId1.equals(sessionId2);
        }
        return sessionId1 == sessionId2;
    }
}
