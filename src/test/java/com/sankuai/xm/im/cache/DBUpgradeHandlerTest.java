/*
 * Builds a bare in-memory database holding only the tables the test treats as the version-13
 * schema, each with a single key column. It then runs DBUpgradeHandler from 13 to
 * DBProxy.DB_VERSION. Each check counts, by name, the columns found in a table to show what the
 * later steps added or created.
 */
package com.sankuai.xm.im.cache;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBUpgradeHandlerTest {
    private static int columns(SQLiteDatabase db, String table, String... names) {
        int found = 0;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            for (String name : names) {
                found += name.equals(cursor.getString(1)) ? 1 : 0;
            }
        }
        cursor.close();
        return found;
    }

    @Test
    public void anOldDatabaseGetsEveryLaterStep() {
        // Passing null creates an in-memory database.
        SQLiteDatabase raw = SQLiteDatabase.create(null);
        for (String table : new String[]{"msg_info", "grp_msg_info", "pub_msg_info", "kf_msg_info"}) {
            raw.execSQL("CREATE TABLE " + table + " (msgUuid TEXT PRIMARY KEY)");
        }
        raw.execSQL("CREATE TABLE session (key TEXT PRIMARY KEY)");
        raw.execSQL("CREATE TABLE msg_sync_read (chatKey TEXT PRIMARY KEY)");
        new DBUpgradeHandler().onUpgrade(new Database(raw), 13, DBProxy.DB_VERSION);
        for (String table : new String[]{"msg_info", "grp_msg_info", "pub_msg_info", "kf_msg_info", "session"}) {
            // Every message table and the session table must end up with both seqid and flag.
            assertEquals(table, 2, columns(raw, table, "seqid", "flag"));
        }
        assertEquals(1, columns(raw, "msg_sync_read", "uts"));
        // grp_opposite is not created above, so all three columns must come from the upgrade.
        assertEquals(3, columns(raw, "grp_opposite", "msgId", "readCount", "unreadCount"));
        assertEquals(0, columns(raw, "pub_opposite", "sts"));
    }
}
