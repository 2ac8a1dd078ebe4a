package com.sankuai.xm.im.message.opposite;

import android.database.Cursor;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBPubOpposite;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.login.LoginManager;

/**
 * Read state of pub chats: tells the other side up to which server time the user has read the
 * session, and when the other side's read arrives marks the user's own messages up to that time
 * read (opposite status 1).
 */
public class PubOppositeController {
    public interface OnPubOppositeChangeListener {
        /**
         * The other side has read the session up to maxSts; minSts is how far it had read before.
         */
        void onOppositeChanged(long pubUid, long peerUid, long minSts, long maxSts);

        void onOppositeConfigChanged();
    }

    public void markRead(SessionId sessionId, long sts) {
        PacketHandler.OppositePacket packet = new PacketHandler.OppositePacket();
        packet.category = 3;
        packet.chatId = sessionId.getChatId();
        packet.peerUid = sessionId.getPeerUid();
        packet.channel = sessionId.getChannel();
        packet.sts = sts;
        packet.readerUid = LoginManager.getInstance().getUid();
        LoginManager.getInstance().send(packet.encode());
    }

    public void onPacket(final PacketHandler.OppositePacket packet) {
        Database db = DBProxy.getInstance().getDatabase();
        if (db == null) {
            return;
        }
        String key = SessionId.obtain(packet.chatId, packet.peerUid, 3, (short) 0, packet.channel).getKey();
        long before = 0;
        Cursor cursor = db.query(DBPubOpposite.TABLE_NAME, new String[]{"sts"}, "chatKey=?", new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                before = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        if (packet.sts <= before) {
            return;
        }
        TinyOrm.getInstance().insertOrReplace(db, DBPubOpposite.create(key, packet.sts));
        // Here (the pub's side) the reader's messages are stored under the reader's uid.
        DBProxy.getInstance().getMessageDao().markOppositeRead(SessionId.obtain(packet.peerUid, 0, 3, (short) 0, packet.channel),
                packet.sts);
        final long minSts = before;
        ServiceLocator.get(ServiceRegistry.class).listener(OnPubOppositeChangeListener.class)
                .filter(packet.channel, (short) -1).forEach(new CollectionUtils.Visitor<OnPubOppositeChangeListener>() {
                    @Override
                    public boolean visit(OnPubOppositeChangeListener listener) {
                        listener.onOppositeChanged(packet.chatId, packet.peerUid, minSts, packet.sts);
                        return false;
                    }
                });
    }
}
