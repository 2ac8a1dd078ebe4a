package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.message.opposite.util.SessionBatchBuffer;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.LoginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Read state of peer chats: tells the peer which of its messages the user has read (gathered per
 * session for a moment, then sent at once), and marks the user's own messages read by the peer
 * (opposite status 1) when the peer's read arrives.
 */
public class OppositeController {
    public interface OnOppositeChangeListener {
        /**
         * msgIds: the messages the peer has read; changed: those of them that were not yet marked
         * read here.
         */
        void onOppositeChanged(List<Long> msgIds, List<Long> changed);

        void onOppositeConfigChanged();
    }

    private final SessionBatchBuffer<Long> pending = new SessionBatchBuffer<Long>(300) {
        @Override
        protected void dispatchItems(Map<SessionId, List<Long>> batches) {
            for (Map.Entry<SessionId, List<Long>> batch : batches.entrySet()) {
                PacketHandler.OppositePacket packet = new PacketHandler.OppositePacket();
                packet.category = 1;
                packet.chatId = batch.getKey().getChatId();
                packet.channel = batch.getKey().getChannel();
                packet.readerUid = LoginManager.getInstance().getUid();
                packet.msgIds = new long[batch.getValue().size()];
                for (int i = 0; i < packet.msgIds.length; i++) {
                    packet.msgIds[i] = batch.getValue().get(i);
                }
                LoginManager.getInstance().send(packet.encode());
            }
        }
    };

    public void markRead(SessionId sessionId, List<Long> msgIds) {
        pending.addItems(sessionId, pending.filterNewItems(sessionId, msgIds));
    }

    public void onPacket(PacketHandler.OppositePacket packet) {
        final List<Long> msgIds = new ArrayList<>();
        final List<Long> changed = new ArrayList<>();
        for (long msgId : packet.msgIds) {
            msgIds.add(msgId);
            DBMessage message = DBProxy.getInstance().getMessageDao().getMessageById(1, msgId, false);
            if (message != null && message.getMsgOppositeStatus() != 1) {
                message.setMsgOppositeStatus(1);
                DBProxy.getInstance().getMessageDao().updateMessage(message);
                changed.add(msgId);
            }
        }
        ServiceLocator.get(ServiceRegistry.class).listener(OnOppositeChangeListener.class).filter(packet.channel, (short) -1)
                .forEach(new CollectionUtils.Visitor<OnOppositeChangeListener>() {
                    @Override
                    public boolean visit(OnOppositeChangeListener listener) {
                        listener.onOppositeChanged(msgIds, changed);
                        return false;
                    }
                });
    }
}
