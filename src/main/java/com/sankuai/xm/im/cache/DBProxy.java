package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConfig;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.im.cache.bean.DBGroupOpposite;
import com.sankuai.xm.im.cache.bean.DBPubOpposite;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.cache.bean.GroupDBMessage;
import com.sankuai.xm.im.cache.bean.KFDBMessage;
import com.sankuai.xm.im.cache.bean.PersonalDBMessage;
import com.sankuai.xm.im.cache.bean.PubDBMessage;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginSession;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import java.util.concurrent.CountDownLatch;

/**
 * The message database of the logged-in user ("<uid>_im.db", schema by DBUpgradeHandler), run on
 * one queue thread, with the message, session and receipt stores on top of it.
 */
public class DBProxy extends BaseDBProxy {
    public static final int DB_VERSION = 17;
    private static final String[] TABLES = {PersonalDBMessage.TABLE_NAME, GroupDBMessage.TABLE_NAME, PubDBMessage.TABLE_NAME,
            KFDBMessage.TABLE_NAME, DBSession.TABLE_NAME, DBSyncRead.TABLE_NAME, DBReceipt.TABLE_NAME, DBPubOpposite.TABLE_NAME,
            DBGroupOpposite.TABLE_NAME};
    private static final DBProxy INSTANCE = new DBProxy();
    private static final ThreadLocal<Boolean> ON_QUEUE = new ThreadLocal<>();

    private final MessageDao messageDao = new MessageDao(this);
    private final MessageDBCache sessionCache = new MessageDBCache(this);
    private final ReceiptCache receiptCache = new ReceiptCache(this);
    private volatile boolean setUp;

    public static DBProxy getInstance() {
        return INSTANCE;
    }

    private DBProxy() {
    }

    /**
     * Starts the queue, so that work asked before a login opens a database gets its failure.
     */
    public void init(Context context) {
        setUp(context, new DBConfig(DB_VERSION, new DBUpgradeHandler()));
    }

    public static String dbNameOf(long uid) {
        return uid + "_im.db";
    }

    @Override
    protected String getDefaultDbName() {
        return "";
    }

    @Override
    public int getDbVersion(String dbName) {
        return DB_VERSION;
    }

    /**
     * Opens the database of uid on the queue, unless it is open already (force reopens it). The
     * callback is told whether the user's data is a corporation's, or the failure.
     */
    public void open(final long uid, final boolean force, final Callback<Boolean> callback) {
        final String name = dbNameOf(uid);
        synchronized (this) {
            if (!setUp) {
                setUp = true;
                openDb(context, new DBConfig(DB_VERSION, new DBUpgradeHandler()), name, true);
            }
        }
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (force || !isDbValid() || !name.equals(getDbName())) {
                    switchDb(name, null);
                }
                if (callback == null) {
                    return;
                }
                if (isDbValid()) {
                    callback.onSuccess(LoginSession.getInstance().isCorporation());
                } else {
                    callback.onFailure(-1, "can not open " + name);
                }
            }
        });
    }

    @Override
    protected void onDbOpened(Database db) {
        clearCaches();
    }

    public void clearCaches() {
        sessionCache.clear();
        receiptCache.clear();
    }

    /**
     * Deletes the stored data of uid: the rows of every table when that database is open, else
     * its file.
     */
    public void clearData(final long uid, final boolean clearCaches, final Callback<Boolean> callback) {
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (isDbValid() && dbNameOf(uid).equals(getDbName())) {
                    for (String table : TABLES) {
                        getDatabase().delete(table, null, null);
                    }
                } else if (context != null) {
                    context.deleteDatabase(dbNameOf(uid));
                }
                if (clearCaches) {
                    clearCaches();
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    /**
     * Marks its tasks, so that a waiting runOnQueue called from the queue runs inline.
     */
    @Override
    public void runOnQueue(final Runnable task) {
        super.runOnQueue(new Runnable() {
            @Override
            public void run() {
                ON_QUEUE.set(true);
                try {
                    task.run();
                } finally {
                    ON_QUEUE.remove();
                }
            }
        });
    }

    /**
     * Runs task on the queue; with wait, returns only when it has run. done (may be null) is told
     * when it has run.
     */
    public void runOnQueue(final Runnable task, boolean wait, final Callback<Void> done) {
        if (wait && Boolean.TRUE.equals(ON_QUEUE.get())) {
            task.run();
            if (done != null) {
                done.onSuccess(null);
            }
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    latch.countDown();
                }
                if (done != null) {
                    done.onSuccess(null);
                }
            }
        });
        if (wait) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs task on the queue when the database is open; else the callback gets the failure.
     */
    public void execute(final Runnable task, final Callback<?> callback) {
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (isDbValid()) {
                    task.run();
                } else if (callback != null) {
                    callback.onFailure(10019, "database is not open");
                }
            }
        });
    }

    public void beginTransaction(Database db) {
        if (db != null) {
            db.beginTransaction();
        }
    }

    public void setTransactionSuccessful(Database db) {
        if (db != null) {
            db.setTransactionSuccessful();
        }
    }

    public void endTransaction(Database db) {
        if (db != null) {
            db.endTransaction();
        }
    }

    public void reportException(String function, String message) {
        IMLog.logError("DBProxy::%s %s", function, message);
        ErrorReporter.reportException("imlib", function, message);
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ReceiptCache getReceiptDao() {
        return receiptCache;
    }

    public MessageDBCache getSessionCache() {
        return sessionCache;
    }
}
