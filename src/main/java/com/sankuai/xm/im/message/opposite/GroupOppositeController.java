/*
 * markRead gathers the valid ids of the given messages into one packet of category 2 and sends it
 * over the login connection. onPacket takes the server's packets: for URI_OPPOSITE it writes each
 * message's read and unread counts to the group-opposite table and updates the stored message's
 * opposite status, then hands the counts to listeners. For URI_OPPOSITE_ACK it passes the server's
 * result and the ids on instead. No state is kept in the controller itself; everything lives in
 * the database.
 */
package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBGroupOpposite;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Read state of group chats: tells the server which group messages the user has read, and keeps
 * how many members have read each of the user's own group messages (opposite status 1 when all
 * have, 3 when some have).
 */
public class GroupOppositeController {
    public interface OnGroupOppositeChangeListener {
        void onReceiveOppositeInfo(List<OppositeInfo> list);

        /**
         * The server's answer to the user's read of msgIds; 0 when it was taken.
         */
        void onSendOppositeRes(int result, List<Long> msgIds);

        void onOppositeConfigChanged();
    }

    /**
     * The counts for one message as the server reported them; the fields are final and the
     * constructor is package-private, so instances are built within this package.
     */
    public static class OppositeInfo {
        private final long msgId;
        private final int readCount;
        private final int unreadCount;

        OppositeInfo(long msgId, int readCount, int unreadCount) {
            this.msgId = msgId;
            this.readCount = readCount;
            this.unreadCount = unreadCount;
        }

        public long getMsgId() {
            return msgId;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /**
     * Null messages and ids of 0 or below are dropped; when none remain, nothing is sent.
     */
    public void markRead(SessionId sessionId, List<Message> messages) {
        List<Long> ids = new ArrayList<>();
        for (Message message : messages) {
            if (message != null && message.getMsgId() > 0) {
                ids.add(message.getMsgId());
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        PacketHandler.OppositePacket packet = new PacketHandler.OppositePacket();
        packet.category = 2;
        packet.chatId = sessionId.getChatId();
        packet.channel = sessionId.getChannel();
        packet.readerUid = LoginManager.getInstance().getUid();
        packet.msgIds = new long[ids.size()];
        // Copies the boxed ids into the packet's long array in list order.
        for (int i = 0; i < packet.msgIds.length; i++) {
            packet.msgIds[i] = ids.get(i);
        }
        LoginManager.getInstance().send(packet.encode());
    }

    public void onPacket(int cmd, PacketHandler.OppositePacket packet) {
        final List<Long> msgIds = new ArrayList<>();
        final List<OppositeInfo> infos = new ArrayList<>();
        Database db = DBProxy.getInstance().getDatabase();
        // readCounts and unreadCounts are indexed in step with msgIds, so for URI_OPPOSITE they
        // must be at least as long as msgIds.
        for (int i = 0; i < packet.msgIds.length; i++) {
            msgIds.add(packet.msgIds[i]);
            // Counts are stored only for a URI_OPPOSITE packet with an open database; otherwise
            // msgIds is still filled but infos stays empty.
            if (cmd == PacketHandler.URI_OPPOSITE && db != null) {
                infos.add(new OppositeInfo(packet.msgIds[i], packet.readCounts[i], packet.unreadCounts[i]));
                TinyOrm.getInstance().insertOrReplace(db, DBGroupOpposite.create(packet.msgIds[i], packet.readCounts[i],
                        packet.unreadCounts[i]));
                // Only a message already stored locally gets its status updated; the counts row is
                // written either way.
                DBMessage message = DBProxy.getInstance().getMessageDao().getMessageById(2, packet.msgIds[i], false);
                if (message != null) {
                    // Example: unread 0 gives status 1, while unread 3 gives status 3 whatever the
                    // read count, even 0.
                    message.setMsgOppositeStatus(packet.unreadCounts[i] <= 0 ? 1 : 3);
                    DBProxy.getInstance().getMessageDao().updateMessage(message);
                }
            }
        }
        // Copied into finals so the anonymous visitor can read them.
        final int result = packet.result;
        final boolean ack = cmd == PacketHandler.URI_OPPOSITE_ACK;
        ServiceLocator.get(ServiceRegistry.class).listener(OnGroupOppositeChangeListener.class)
                .filter(packet.channel, (short) -1).forEach(new CollectionUtils.Visitor<OnGroupOppositeChangeListener>() {
                    @Override
                    public boolean visit(OnGroupOppositeChangeListener listener) {
                        // An ack reports the server's result for the ids the user sent; any other
                        // cmd, including URI_OPPOSITE, delivers infos.
                        if (ack) {
                            listener.onSendOppositeRes(result, msgIds);
                        } else {
                            listener.onReceiveOppositeInfo(infos);
                        }
                        return false;
                    }
                });
    }
}
