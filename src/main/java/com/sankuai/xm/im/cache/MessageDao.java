/*
 * Reads and writes stored messages in whatever database DBProxy currently returns, and tableOf
 * picks the table from the category. Lookups by uuid or id go through findOne, which can fall back
 * to the other tables. Session reads, marks and deletes use only the table of the session's own
 * category. Each public method fetches the database first; when there is none it returns null,
 * false or an empty list, or does nothing. Rows become DBMessage subclasses through TinyOrm.
 */
package com.sankuai.xm.im.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultHolder;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.cache.bean.GroupDBMessage;
import com.sankuai.xm.im.cache.bean.KFDBMessage;
import com.sankuai.xm.im.cache.bean.PersonalDBMessage;
import com.sankuai.xm.im.cache.bean.PubDBMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored messages, one table per category. Calls run on the caller's thread against the
 * open database; without one they find nothing and store nothing.
 */
public class MessageDao {
    /**
     * These are the fallback categories findOne tries in this order. tableOf gives each of them a
     * different table.
     */
    private static final int[] CATEGORIES = {1, 2, 3, 4};
    private final DBProxy proxy;

    MessageDao(DBProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Category 1 and any value not listed fall to msg_info. Category 5 shares kf_msg_info with 4.
     */
    private static String tableOf(int category) {
        switch (category) {
            case 2:
                return GroupDBMessage.TABLE_NAME;
            case 3:
                return PubDBMessage.TABLE_NAME;
            case 4:
            case 5:
                return KFDBMessage.TABLE_NAME;
            default:
                return PersonalDBMessage.TABLE_NAME;
        }
    }

    /**
     * Queries the category's table with limit "1". Only when that finds nothing and searchAll is
     * set does it try the other categories, skipping any that map to the same table, and it stops
     * at the first hit. For example, category 5 with no match skips 4 (also kf_msg_info) and tries
     * 1, 2 and 3.
     */
    private DBMessage findOne(int category, String selection, String[] args, boolean searchAll) {
        Database db = proxy.getDatabase();
        if (db == null) {
            return null;
        }
        List<DBMessage> found = query(db, category, selection, args, null, "1");
        if (found.isEmpty() && searchAll) {
            for (int other : CATEGORIES) {
                if (!tableOf(other).equals(tableOf(category))) {
                    found = query(db, other, selection, args, null, "1");
                    if (!found.isEmpty()) {
                        break;
                    }
                }
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private List<DBMessage> query(Database db, int category, String selection, String[] args, String orderBy, String limit) {
        List<DBMessage> list = new ArrayList<>();
        // The row class comes from an instance made for the category, so each table's rows come
        // back as its own bean type.
        Class<? extends DBMessage> cls = MessageUtils.newDBMessage(category).getClass();
        Cursor cursor = db.query(tableOf(category), null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(TinyOrm.getInstance().fromCursor(cls, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The message of uuid in the category's table; with searchAll also in the other tables.
     */
    public DBMessage getMessage(int category, String msgUuid, boolean searchAll) {
        return findOne(category, "msgUuid=?", new String[]{msgUuid}, searchAll);
    }

    public DBMessage getMessageById(int category, long msgId, boolean searchAll) {
        // The id is bound as its decimal text.
        return findOne(category, "msgId=?", new String[]{String.valueOf(msgId)}, searchAll);
    }

    /**
     * Stores the message, replacing the one of the same uuid.
     */
    public boolean saveMessage(DBMessage message) {
        Database db = proxy.getDatabase();
        // False when there is no database or TinyOrm reports no row written.
        return db != null && TinyOrm.getInstance().insertOrReplace(db, message) > 0;
    }

    /**
     * Writes every column of the stored message; the message, or null when it isn't stored.
     */
    public DBMessage updateMessage(DBMessage message) {
        Database db = proxy.getDatabase();
        if (db == null) {
            return null;
        }
        ResultHolder<Object> result = new ResultHolder<>();
        // The holder's object is returned only when TinyOrm reports more than zero rows updated.
        return TinyOrm.getInstance().update(db, message, null, result) > 0 ? (DBMessage) result.get() : null;
    }

    /**
     * Up to limit messages of the session sent before sts (the newest when sts is 0 or less),
     * newest first.
     */
    public List<DBMessage> getSessionMessages(SessionId sessionId, long sts, int limit) {
        Database db = proxy.getDatabase();
        if (db == null) {
            return new ArrayList<>();
        }
        // The sts bound and its argument are added under the same condition, so placeholders and
        // arguments stay aligned. For example, sts 0 gives four arguments and the newest rows; sts
        // 500 adds a fifth, "500".
        String selection = "chatId=? AND peerUid=? AND peerAppId=? AND channel=?" + (sts > 0 ? " AND sts<?" : "");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(sessionId.getChatId()));
        args.add(String.valueOf(sessionId.getPeerUid()));
        args.add(String.valueOf(sessionId.getPeerAppId()));
        args.add(String.valueOf(sessionId.getChannel()));
        if (sts > 0) {
            args.add(String.valueOf(sts));
        }
        // A limit of 0 or less passes null, so no row cap is given.
        return query(db, sessionId.getCategory(), selection, args.toArray(new String[0]), "sts DESC",
                limit > 0 ? String.valueOf(limit) : null);
    }

    /**
     * The received messages of the session that ask for a read receipt and are not read yet.
     */
    public List<DBMessage> getUnreadReceiptMessages(SessionId sessionId) {
        Database db = proxy.getDatabase();
        if (db == null) {
            return new ArrayList<>();
        }
        // Unlike getSessionMessages, peerAppId is not matched here. The direction and receipt
        // values are fixed in the SQL, and only msgStatus is bound.
        return query(db, sessionId.getCategory(), "chatId=? AND peerUid=? AND channel=? AND direction=2 AND receipt=1 AND msgStatus=?",
                new String[]{String.valueOf(sessionId.getChatId()), String.valueOf(sessionId.getPeerUid()),
                        String.valueOf(sessionId.getChannel()), String.valueOf(Message.STATUS_RECEIVED)}, null, null);
    }

    /**
     * Marks the user's own messages of the session up to sts as read by the other side.
     */
    public void markOppositeRead(SessionId sessionId, long sts) {
        Database db = proxy.getDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("msgOppositeStatus", 1);
            // The bound is inclusive, so the message at exactly sts is marked too. Only
            // msgOppositeStatus changes, and only on rows with direction=1.
            db.update(tableOf(sessionId.getCategory()), values, "chatId=? AND peerUid=? AND channel=? AND direction=1 AND sts<=?",
                    new String[]{String.valueOf(sessionId.getChatId()), String.valueOf(sessionId.getPeerUid()),
                            String.valueOf(sessionId.getChannel()), String.valueOf(sts)});
        }
    }

    public void deleteMessage(int category, String msgUuid) {
        Database db = proxy.getDatabase();
        if (db != null) {
            // Only the category's own table is touched, with no fallback to the others.
            db.delete(tableOf(category), "msgUuid=?", new String[]{msgUuid});
        }
    }

    public void deleteSessionMessages(SessionId sessionId) {
        Database db = proxy.getDatabase();
        if (db != null) {
            // This is the same four-column session match as getSessionMessages but without an sts
            // bound, so every row of the session in that table is removed.
            db.delete(tableOf(sessionId.getCategory()), "chatId=? AND peerUid=? AND peerAppId=? AND channel=?",
                    new String[]{String.valueOf(sessionId.getChatId()), String.valueOf(sessionId.getPeerUid()),
                            String.valueOf(sessionId.getPeerAppId()), String.valueOf(sessionId.getChannel())});
        }
    }
}
