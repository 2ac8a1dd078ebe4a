/*
 * Checks TinyOrm's table proxies against a fresh in-memory SQLite database for each test. It
 * covers create table, insert, reading back through fromCursor, updating chosen columns,
 * insert-or-replace, table constraints, and refusal of a class without a proxy. read builds a
 * DBWrongSyncRead row with the channel fixed at 3, and all returns every row ordered by chat key.
 */
package com.sankuai.xm.base.tinyorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.im.cache.bean.DBWrongSyncRead;
import com.sankuai.xm.imui.controller.group.bean.GroupListItem;
import com.sankuai.xm.monitor.report.db.TraceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TinyOrmTest {
    private SQLiteDatabase sqlite;
    private Database db;
    private final TinyOrm orm = TinyOrm.getInstance();

    @Before
    public void open() {
        // A null path gives an in-memory database, so no test sees another's rows, and close
        // discards it.
        sqlite = SQLiteDatabase.create(null);
        db = new Database(sqlite);
    }

    @After
    public void close() {
        sqlite.close();
    }

    private static DBWrongSyncRead read(String key, int unread, long lsts) {
        DBWrongSyncRead r = new DBWrongSyncRead();
        r.setChatKey(key);
        r.setUnread(unread);
        r.setLsts(lsts);
        r.setChannel((short) 3);
        return r;
    }

    private List<DBWrongSyncRead> all() {
        List<DBWrongSyncRead> list = new ArrayList<>();
        // Ordering by chat_key keeps indexes stable: in the update test, index 1 is k2.
        Cursor c = db.query(DBWrongSyncRead.TABLE_NAME, null, null, null, null, null, "chat_key");
        while (c.moveToNext()) {
            list.add(orm.fromCursor(DBWrongSyncRead.class, c));
        }
        c.close();
        return list;
    }

    @Test
    public void rowsRoundTripThroughTheGeneratedProxy() {
        orm.createTable(db, DBWrongSyncRead.class);
        // The quote in the key checks that such characters survive storage and read-back
        // unchanged.
        assertTrue(orm.insert(db, read("a'b", 2, 10L)) > 0);
        List<DBWrongSyncRead> rows = all();
        assertEquals(1, rows.size());
        assertEquals("a'b", rows.get(0).getChatKey());
        assertEquals(2, rows.get(0).getUnread());
        assertEquals(10L, rows.get(0).getLsts());
        assertEquals(3, rows.get(0).getChannel());
    }

    @Test
    public void updateWritesOnlyTheNamedColumnsAndReturnsTheStoredRow() {
        orm.createTable(db, DBWrongSyncRead.class);
        orm.insert(db, read("k1", 1, 100L));
        orm.insert(db, read("k2", 1, 100L));
        ResultHolder<Object> stored = new ResultHolder<>();
        // Only r_unread is written. The stored row gets unread 7 but keeps lsts 100 instead of
        // 999, and k2 keeps unread 1.
        int rows = orm.update(db, read("k1", 7, 999L), new String[]{"r_unread"}, stored);
        assertEquals(1, rows);
        DBWrongSyncRead back = (DBWrongSyncRead) stored.get();
        assertEquals(7, back.getUnread());
        assertEquals(100L, back.getLsts());
        assertEquals(1, all().get(1).getUnread());

        ResultHolder<Object> none = new ResultHolder<>();
        // A key with no row updates nothing: it returns 0 and leaves the holder empty. A null
        // column list is accepted here.
        assertEquals(0, orm.update(db, read("missing", 1, 1L), null, none));
        assertNull(none.get());
    }

    @Test
    public void insertOrReplaceKeepsOneRowPerKey() {
        orm.createTable(db, DBWrongSyncRead.class);
        orm.insertOrReplace(db, read("k", 1, 1L));
        // The second write with key k replaces the first, so chat key is expected to be unique.
        orm.insertOrReplace(db, read("k", 5, 2L));
        List<DBWrongSyncRead> rows = all();
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getUnread());
    }

    @Test
    public void tableConstraintsOfTheProxiesHold() {
        orm.createTable(db, GroupListItem.class);
        GroupListItem g = new GroupListItem();
        g.setGid(42L);
        g.setName("team");
        assertTrue(orm.insert(db, g) > 0);
        // A second insert with the same gid is expected to fail and return -1.
        assertEquals(-1L, orm.insert(db, g));

        orm.createTable(db, TraceBean.class);
        TraceBean t = new TraceBean();
        t.setId("t1");
        // A TraceBean without a name is expected to be rejected, then accepted once the name is
        // set.
        assertEquals(-1L, orm.insert(db, t));
        t.setName("send");
        assertTrue(orm.insert(db, t) > 0);
    }

    @Test
    public void aClassWithoutTableProxyIsRefused() {
        try {
            orm.createTable(db, String.class);
            fail();
        } catch (RuntimeException e) {
            // The error message is expected to name the refused class.
            assertTrue(e.getMessage().contains("java.lang.String"));
        }
    }
}
