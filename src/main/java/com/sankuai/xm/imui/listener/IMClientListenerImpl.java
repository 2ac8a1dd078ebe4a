/*
 * Receives IM client callbacks and forwards them to listeners held in ListenerRegistry, while
 * keeping at-me state in GroupController current. For received messages, each non-null message is
 * checked for mentions and grouped by channel, and event messages drop their matching at-me
 * entries. The groups are then dispatched, and the session entry listener of the current session
 * is notified on an IO thread. Copy, link and video favorite events go to every registered
 * MessageListener, and session changes go to every SessionCallback. When a session's unread count
 * drops to zero, its group at-me records are cleared.
 */
package com.sankuai.xm.imui.listener;

import android.text.TextUtils;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;
import com.sankuai.xm.base.trace.annotation.Trace;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.UnreadEntry;
import com.sankuai.xm.im.transfer.download.DownloadListener;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.controller.group.GroupController;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.session.listener.SessionEntryListener;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMClientListenerImpl implements IMClient.ReceiveMessageListener, IMClient.SessionChangeListener,
        IMClient.MessageOperationListener, DownloadListener {

    @Override
    @Trace
    public void onMessagesReceived(final List<IMMessage> messages, boolean isOffline) {
        try {
            // Every return path ends the trace opened here; any throwable is recorded and rethrown
            // so callers still see it.
            Tracer.begin("com.sankuai.xm.imui.listener.IMClientListenerImpl::onReceived", new Object[]{messages, isOffline});
            if (CollectionUtils2.isEmpty(messages)) {
                Tracer.end(null);
                return;
            }

            // Groups matched messages by channel so each channel receives one batch.
            Map<Short, List<IMMessage>> atMeMap = new HashMap<>();

            for (IMMessage IMMessage : messages) {
                if (IMMessage == null) {
                    continue;
                }
                // processAtMe stores the AtMeInfo as a side effect before the message is grouped.
                if (processAtMe(IMMessage)) {
                    List<IMMessage> msgList = atMeMap.get(IMMessage.getChannel());
                    if (msgList == null) {
                        msgList = new ArrayList<>();
                        atMeMap.put(IMMessage.getChannel(), msgList);
                    }
                    msgList.add(IMMessage);
                }
                // Runs for every non-null message, mentioned or not.
                handleEventMessage(IMMessage);
            }

            //处理atMe消息
            dispatchGroupMessages(atMeMap);

            IoTaskScheduler.getInstance().execute(new Runnable() {
                // Captured when the task is created on the calling thread and attached in run, so
                // work on the IO thread joins the same trace.
                private TraceInfo traceInfo = Tracer.currentInfo();

                @Override
                public void run() {
                    Tracer.attach(traceInfo);
                    // The session key is read when the task runs, so the listener notified belongs
                    // to whichever session is current then; if none is registered, nothing is
                    // called.
                    SessionEntryListener listener = ListenerRegistry.getInstance().getSessionEntryListener(SessionCenter.getInstance().getSessionKey());
                    if (listener != null) {
                        listener.onReceiveMessages(messages);
                    }
                    Tracer.detach(traceInfo);
                }
            });

            Tracer.end(null);
        } catch (Throwable t) {
            Tracer.error(t);
            throw t;
        }
    }

    /**
     * 消息复制的回调
     */
    @Override
    public void onCopyMessage(String sessionId, String target) {
        // Iterating the values of a ConcurrentHashMap tolerates concurrent registration during the
        // loop.
        for (MessageListener listener : ListenerRegistry.getInstance().getMessageListeners().values()) {
            listener.onMessageCopied(sessionId, target);
        }
    }

    /**
     * 链接提供给应用的回调
     */
    @Override
    public void onLinkToApp(String sessionId, String linkSrc, int type, String target) {
        for (MessageListener listener : ListenerRegistry.getInstance().getMessageListeners().values()) {
            listener.onLinkApplied(sessionId, type, target);
        }
    }

    /**
     * 文件收藏的回调
     */
    @Override
    public void onFileFavorite(String sessionId, String favoriteId, int errorCode) {
    }

    /**
     * 短视频收藏的回调
     */
    @Override
    public void onVideoFavorite(String sessionId, String favoriteId, int errorCode) {
        for (MessageListener listener : ListenerRegistry.getInstance().getMessageListeners().values()) {
            listener.onFavoriteResult(sessionId, errorCode);
        }
    }

    @Override
    public void onSessionChanged(List<Session> sessionList) {
        // The registry returns a copy of the map, so callbacks may register or unregister while
        // this loop runs.
        for (SessionCallback listener : ListenerRegistry.getInstance().getSessionCallbacks().values()) {
            listener.onSessionChanged(sessionList);
        }
    }

    @Override
    public void onUnreadChanged(List<UnreadEntry> result) {
        if (CollectionUtils2.isEmpty(result)) {
            return;
        }
        for (UnreadEntry item : result) {
            // Null entries are skipped; only counts at zero or below clear at-me records.
            if (item != null && item.getUnreadCount() <= 0) {
                handleGroupSession(item.getSessionId());
            }
        }
    }

    private void handleGroupSession(SessionId sessionId) {
        // 2 为群会话
        if (sessionId.getCategory() == 2) {
            GroupController.getInstance().clearAtMe(sessionId);
        }
    }

    private boolean processAtMe(IMMessage message) {
        int atMeResult = ClipboardUtils.getAtMeType(message);
        atMeResult &= ~0;
        // Any non-zero type counts as a mention, and the full value is stored as the info's type.
        boolean matched = atMeResult != 0;
        if (matched) {
            AtMeInfo info = new AtMeInfo();
            info.setGid(message.getChatId());
            info.setMsgId(message.getMsgId());
            info.setFromUid(message.getFromUid());
            info.setFromName(message.getFromName());
            info.setType(atMeResult);
            info.setTimeStamp(message.getSts());
            info.setUuid(message.getMsgUuid());
            GroupController.getInstance().addAtMeInfo(info);
        }
        return matched;
    }

    private void dispatchGroupMessages(Map<Short, List<IMMessage>> messageMap) {
        if (messageMap != null && messageMap.size() > 0) {
            for (Map.Entry<Short, List<IMMessage>> entry : messageMap.entrySet()) {
                // Each batch goes to its own channel and, unless already -1, to -1 as well: a
                // channel 3 batch is delivered twice, a channel -1 batch once.
                short channel = entry.getKey();
                GroupController.getInstance().onAtMeMessages(channel, entry.getValue());
                if (channel != -1) {
                    //全局@我模式
                    GroupController.getInstance().onAtMeMessages((short)-1, entry.getValue());
                }
            }
        }
    }

    private void handleEventMessage(IMMessage message) {
        // Messages with a non-empty uuid whose type is -100, or that are EventMessage instances,
        // remove the at-me entry with that uuid.
        if (message != null && !TextUtils.isEmpty(message.getMsgUuid())
                && (message.getMsgType() == -100
                || message instanceof EventMessage)) {
            GroupController.getInstance().removeAtMeByUuid(message.getMsgUuid());
        }
    }

}
