package com.sankuai.xm.im.message;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.proto.syncread.IMSyncReadItem;
import com.sankuai.xm.base.proto.syncread.SyncReadRequest;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.seqid.MsgSeqIdController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.UnreadEntry;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the messages that arrive (pushed, pulled or from history) and the user's own sent
 * messages, keeps each session's last message and unread count, and tells the listeners of the
 * message's channel. Its work runs on the database queue, after the user's database has opened.
 */
public class MessageProcessor {
    private final MsgSeqIdController seqIdController;
    private volatile long uid;
    private volatile boolean corporation;

    public MessageProcessor(MessageSender sender) {
        seqIdController = new MsgSeqIdController(sender);
    }

    public void setUser(long uid, boolean corporation) {
        this.uid = uid;
        this.corporation = corporation;
    }

    /**
     * Loads the user's sessions into memory ahead of the first query.
     */
    public void prepare() {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                DBProxy.getInstance().getSessionCache().query(null, null, null);
            }
        });
    }

    public void start() {
        seqIdController.release();
    }

    /**
     * Sends again the messages still waiting for the server's answer.
     */
    public void resumePending() {
        IMClient.getInstance().getMessageSender().resendPending();
    }

    public void reset() {
        seqIdController.release();
    }

    public void onPush(IMMessage message) {
        List<IMMessage> list = new ArrayList<>();
        list.add(message);
        onReceive(list, false);
    }

    /**
     * Stores the messages not yet stored, counts them unread and tells the listeners.
     */
    public void onReceive(final List<IMMessage> messages, final boolean offline) {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                final List<IMMessage> fresh = new ArrayList<>();
                Map<String, Session> changed = new LinkedHashMap<>();
                for (IMMessage message : messages) {
                    normalize(message);
                    if (DBProxy.getInstance().getMessageDao().getMessage(message.getCategory(), message.getMsgUuid(), false) != null) {
                        continue;
                    }
                    DBProxy.getInstance().getMessageDao().saveMessage(MessageUtils.imMessageToDBMessage(message));
                    Session session = updateSession(message, message.getDirection() == 2);
                    changed.put(session.getSessionId().getKey(), session);
                    fresh.add(message);
                    seqIdController.checkMsgSeqId(message);
                }
                if (fresh.isEmpty()) {
                    return;
                }
                for (final IMMessage message : fresh) {
                    ServiceLocator.get(ServiceRegistry.class).listener(IMClient.ReceiveMessageListener.class)
                            .filter(message.getChannel(), (short) -1).forEach(new CollectionUtils.Visitor<IMClient.ReceiveMessageListener>() {
                                @Override
                                public boolean visit(IMClient.ReceiveMessageListener listener) {
                                    listener.onMessagesReceived(new ArrayList<>(Collections.singletonList(message)), offline);
                                    return false;
                                }
                            });
                }
                notifySessions(new ArrayList<>(changed.values()));
            }
        });
    }

    /**
     * Stores a history message (unless stored already) without touching the session; returns it
     * as stored.
     */
    public IMMessage storeHistory(IMMessage message) {
        normalize(message);
        DBMessage stored = DBProxy.getInstance().getMessageDao().getMessage(message.getCategory(), message.getMsgUuid(), false);
        if (stored != null) {
            return MessageUtils.dbMessageToIMMessage(stored);
        }
        DBProxy.getInstance().getMessageDao().saveMessage(MessageUtils.imMessageToDBMessage(message));
        return message;
    }

    /**
     * Stores the user's own message in its new state and moves its session.
     */
    public void onMessageSent(IMMessage message) {
        DBProxy.getInstance().getMessageDao().saveMessage(MessageUtils.imMessageToDBMessage(message));
        List<Session> changed = new ArrayList<>();
        changed.add(updateSession(message, false));
        notifySessions(changed);
    }

    /**
     * A stored message changed (its status, say); its session follows when it is the session's
     * last message.
     */
    public void onMessageUpdated(DBMessage message) {
        String key = SessionId.obtain(message).getKey();
        DBSession session = DBProxy.getInstance().getSessionCache().get(key);
        if (session != null && session.getMsgUuid().equals(message.getMsgUuid())) {
            List<Session> changed = new ArrayList<>();
            changed.add(updateSession(MessageUtils.dbMessageToIMMessage(message), false));
            notifySessions(changed);
        }
    }

    /**
     * The user read sessions on another device: they have no unread messages here either.
     */
    public void onSyncRead(final SyncReadRequest request) {
        DBProxy.getInstance().runOnQueue(new Runnable() {
            @Override
            public void run() {
                List<Session> changed = new ArrayList<>();
                for (byte[] chunk : request.getChunks()) {
                    IMSyncReadItem item = new IMSyncReadItem();
                    item.decode(chunk);
                    SessionId sessionId = SessionId.obtain(item.getChatId(), 0, item.getType(), item.getPeerAppId(), item.getChannel());
                    Session session = markRead(sessionId, item.getSts());
                    if (session != null) {
                        changed.add(session);
                    }
                }
                notifySessions(changed);
            }
        });
    }

    /**
     * Clears the unread count of the session read up to sts and keeps how far it was read.
     * Null when the session is unknown.
     */
    public Session markRead(SessionId sessionId, long sts) {
        Database db = DBProxy.getInstance().getDatabase();
        if (db != null) {
            TinyOrm.getInstance().insertOrReplace(db, DBSyncRead.create(sessionId.getKey(), sessionId.getPeerAppId(),
                    sessionId.getChannel(), sts, System.currentTimeMillis()));
        }
        DBSession dbSession = DBProxy.getInstance().getSessionCache().get(sessionId.getKey());
        if (dbSession == null) {
            return null;
        }
        if (dbSession.getSts() <= sts) {
            dbSession.setUnRead(0);
            DBProxy.getInstance().getSessionCache().save(dbSession);
        }
        return toSession(dbSession);
    }

    private void normalize(IMMessage message) {
        long me = uid != 0 ? uid : IMClient.getInstance().getUid();
        boolean mine = message.getFromUid() == me;
        message.setDirection(mine ? 1 : 2);
        if (message.getCategory() == 2) {
            message.setChatId(message.getToUid());
        } else {
            message.setChatId(mine ? message.getToUid() : message.getFromUid());
        }
        message.setPeerAppId(mine ? message.getToAppId() : message.getFromAppId());
        if (message.getMsgStatus() != Message.STATUS_RECEIPT) {
            message.setMsgStatus(mine ? Message.STATUS_SEND_SUCCESS : Message.STATUS_RECEIVED);
        }
    }

    private Session updateSession(IMMessage message, boolean unread) {
        String key = SessionId.obtain(message).getKey();
        DBSession session = DBProxy.getInstance().getSessionCache().get(key);
        if (session == null) {
            session = new DBSession();
            session.setKey(key);
        }
        if (session.getSts() <= message.getSts() || session.getMsgUuid().equals(message.getMsgUuid())) {
            message.copyTo((Message) session);
            session.setContent(MessageUtils.toJson(message));
        }
        if (unread) {
            session.setUnRead(session.getUnRead() + 1);
        }
        DBProxy.getInstance().getSessionCache().save(session);
        return toSession(session);
    }

    public static Session toSession(DBSession session) {
        return new Session(SessionId.obtain(session), MessageUtils.dbMessageToIMMessage(session), session.getUnRead(), session.isTop());
    }

    /**
     * Tells the session listeners of each session's channel (and of all channels) about it, with
     * its unread count.
     */
    public void notifySessions(List<Session> sessions) {
        for (final Session session : sessions) {
            ServiceLocator.get(ServiceRegistry.class).listener(IMClient.SessionChangeListener.class)
                    .filter(session.getSessionId().getChannel(), (short) -1)
                    .forEach(new CollectionUtils.Visitor<IMClient.SessionChangeListener>() {
                        @Override
                        public boolean visit(IMClient.SessionChangeListener listener) {
                            listener.onSessionChanged(new ArrayList<>(Collections.singletonList(session)));
                            listener.onUnreadChanged(new ArrayList<>(Collections.singletonList(
                                    new UnreadEntry(session.getSessionId(), session.getUnreadCount()))));
                            return false;
                        }
                    });
        }
    }
}
