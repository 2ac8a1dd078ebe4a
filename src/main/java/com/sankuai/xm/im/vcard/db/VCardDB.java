/*
 * Keeps vCards in a map keyed by uid and type, backed by the "vcard" table. onDBReady fills the
 * map from every stored row, get reads only the map, and save writes the map first and then the
 * table if the database is open. A card saved before the database is ready lives only in memory,
 * and a later onDBReady put of the same key replaces it.
 */
package com.sankuai.xm.im.vcard.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.im.vcard.VCard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vCards of the common database (table "vcard", one row per uid and type), with an
 * in-memory copy loaded when the database is ready.
 */
public class VCardDB {
    public static final String TABLE = "vcard";
    /**
     * The column order here fixes the indexes onDBReady reads: 0 key, 1 uid, 2 type, 3 name, 4
     * avatar, 5 description, 6 extension, 7 status, 8 version, 9 update_time.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS vcard (key TEXT PRIMARY KEY, uid INTEGER, type INTEGER, "
            + "name TEXT, avatar TEXT, description TEXT, extension TEXT, status INTEGER, version INTEGER, update_time INTEGER)";

    private final BaseDBProxy proxy;
    /**
     * A concurrent map, so saves from network callbacks and reads from queries can run on
     * different threads.
     */
    private final Map<String, VCard> cards = new ConcurrentHashMap<>();

    public VCardDB(BaseDBProxy proxy) {
        this.proxy = proxy;
    }

    private static String key(long uid, short type) {
        // For example, uid 42 with type 2 gives "42_2". This is also the table's primary key, so
        // each uid and type pair has one row.
        return uid + "_" + type;
    }

    public void onDBReady() {
        Database db = proxy.getDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // A null column list returns the columns in table order, so these indexes must
                // follow CREATE_SQL if the schema changes.
                VCard card = VCard.create(cursor.getLong(1), cursor.getInt(8), cursor.getShort(2));
                card.name = cursor.getString(3);
                card.avatarUrl = cursor.getString(4);
                card.description = cursor.getString(5);
                card.extension = cursor.getString(6);
                card.status = cursor.getShort(7);
                card.updateTime = cursor.getLong(9);
                cards.put(key(card.uid, card.type), card);
            }
        } finally {
            cursor.close();
        }
    }

    public VCard get(long uid, short type) {
        return cards.get(key(uid, type));
    }

    /**
     * Stores the card, replacing the one of the same uid and type.
     */
    public void save(VCard card) {
        String key = key(card.uid, card.type);
        // The map is updated before the database check, so get returns the card even when nothing
        // could be written to disk.
        cards.put(key, card);
        Database db = proxy.getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("uid", card.uid);
        values.put("type", card.type);
        values.put("name", card.name);
        values.put("avatar", card.avatarUrl);
        values.put("description", card.description);
        values.put("extension", card.extension);
        values.put("status", card.status);
        values.put("version", card.version);
        values.put("update_time", card.updateTime);
        // This is an upsert: update the row by key, and insert only when no row matched.
        if (db.update(TABLE, values, "key=?", new String[]{key}) <= 0) {
            db.insert(TABLE, values);
        }
    }
}
