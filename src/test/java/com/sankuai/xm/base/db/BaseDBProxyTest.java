/*
 * Checks that BaseDBProxy keeps one database file per user and runs the migration when a file is
 * reopened at a higher version. It also checks that, in the second test's setup, queued work is
 * reported through its callback. Schema and UserDb append lifecycle events to the static events
 * list, so the order of create, upgrade and open can be asserted as one string. UserDb.version
 * feeds getDbVersion, and await blocks until a marker task queued behind earlier work has run.
 */
package com.sankuai.xm.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.im.cache.bean.DBWrongSyncRead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseDBProxyTest {
    /**
     * Appended to from callbacks that may run off the test thread, hence a CopyOnWriteArrayList.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    static class Schema extends DBHelper {
        @Override
        public void onCreate(Database db) {
            events.add("create");
            // Creates the DBWrongSyncRead table in each new file; the inserts and row counts rely
            // on it.
            TinyOrm.getInstance().createTable(db, DBWrongSyncRead.class);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            events.add("upgrade " + oldVersion + "-" + newVersion);
        }
    }

    static class UserDb extends BaseDBProxy {
        /**
         * Returned for every file name. Raising it before a switch makes the reopened file go
         * through onUpgrade.
         */
        int version = 1;

        @Override
        protected String getDefaultDbName() {
            return "0_user.db";
        }

        @Override
        public int getDbVersion(String dbName) {
            return version;
        }

        @Override
        protected void onDbOpened(Database db) {
            events.add("opened " + getDbName());
        }
    }

    /**
     * Queues a marker task and waits up to 5 seconds for it. Any work queued before it is expected
     * to have finished by then.
     */
    private static void await(UserDb db) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        db.runOnQueue(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static int rows(Database db) {
        Cursor c = db.query(DBWrongSyncRead.TABLE_NAME, null, null, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void eachUserGetsItsOwnMigratedDatabase() throws Exception {
        final UserDb db = new UserDb();
        // Opens 1_user.db through a DBCreator at version 1, which fires create and then opened.
        db.initDb(RuntimeEnvironment.getApplication(), new DBCreator(1, new Schema()), "1_user.db", true);
        db.execute(new Runnable() {
            @Override
            public void run() {
                DBWrongSyncRead r = new DBWrongSyncRead();
                r.setChatKey("k");
                TinyOrm.getInstance().insert(db.getDB(), r);
            }
        });
        await(db);
        assertEquals(1, rows(db.getDB()));

        final CountDownLatch switched = new CountDownLatch(1);
        db.execute(db.new ProxyTask() {
            @Override
            public void run() {
                db.switchDb("2_user.db", new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        switched.countDown();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                    }
                });
            }
        });
        assertTrue(switched.await(5, TimeUnit.SECONDS));
        // 2_user.db is a new file with its own empty table.
        assertEquals(0, rows(db.getDB()));

        db.version = 2;
        // Called directly, with no callback. The row count right after is expected to already see
        // 1_user.db.
        db.switchDb("1_user.db", null);
        assertEquals(1, rows(db.getDB()));
        // Trace: 1_user.db is created and opened, then 2_user.db is created and opened. Then
        // 1_user.db, stored at version 1, is upgraded to 2 before it opens again, and it is not
        // created a second time.
        assertEquals("[create, opened 1_user.db, create, opened 2_user.db, upgrade 1-2, opened 1_user.db]", events.toString());
    }

    @Test
    public void workForAClosedDatabaseFailsItsCallback() throws Exception {
        UserDb db = new UserDb();
        // The last argument is false here, and the test expects queued work to be failed with code
        // -1 instead of run.
        db.initDb(RuntimeEnvironment.getApplication(), new DBCreator(1, new Schema()), "3_user.db", false);
        final int[] code = {0};
        DbTask task = new DbTask() {
            @Override
            public void run() {
                code[0] = 1;
            }
        };
        task.setCallback(new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int c, String message) {
                code[0] = c;
            }
        });
        db.execute(task);
        await(db);
        // run would have set 1, so -1 shows the task was skipped and onFailure received code -1.
        assertEquals(-1, code[0]);
    }
}
