package com.sankuai.xm.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.log.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One SQLite database of the SDK with its own task queue. A subclass names the database
 * (getDefaultDbName, getCurrentDbName or getDbName), gives its version and schema callbacks
 * (DBCreator with a DBHelper, or DBConfig with a DBUpgrader), and runs its work through execute;
 * switchDb moves to another database file (another user's).
 */
public abstract class BaseDBProxy {
    protected Context context;
    private DBConfig config;
    private ExecutorService queue;
    private SQLiteOpenHelper openHelper;
    private volatile Database database;
    private volatile String openName;

    /**
     * The work of a proxy, run on its queue.
     */
    public abstract class ProxyTask extends DbTask {
    }

    protected void initDb(Context context, DBCreator creator, String dbName, boolean open) {
        setUp(context, creator);
        onInit();
        if (open) {
            openOnQueue(dbName, null);
        }
    }

    protected void openDb(Context context, DBConfig config, String dbName, boolean async) {
        setUp(context, config);
        initComponents();
        if (async) {
            openOnQueue(dbName, null);
        } else {
            open(dbName);
        }
    }

    protected synchronized void setUp(Context context, DBConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        if (queue == null) {
            queue = new ThreadPoolExecutor(config.threadCount, config.threadCount, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            ((ThreadPoolExecutor) queue).allowCoreThreadTimeOut(true);
        }
    }

    private void openOnQueue(final String dbName, final Callback<Boolean> callback) {
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                boolean ok = open(dbName);
                if (callback != null) {
                    if (ok) {
                        callback.onSuccess(true);
                    } else {
                        callback.onFailure(-1, "can not open " + dbName);
                    }
                }
            }
        });
    }

    /**
     * Opens dbName (closing the database open before), creating or migrating its schema.
     */
    protected synchronized boolean open(final String dbName) {
        close();
        final DBLifecycleCallback callback = config.callback;
        try {
            final int version = Math.max(1, getDbVersion(dbName) > 0 ? getDbVersion(dbName) : config.version);
            openHelper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    if (callback != null) {
                        callback.onCreate(new Database(db));
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (callback != null) {
                        callback.onUpgrade(new Database(db), oldVersion, newVersion);
                    }
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    if (callback != null) {
                        callback.onDowngrade(new Database(db), oldVersion, newVersion);
                    }
                }
            };
            database = new Database(openHelper.getWritableDatabase());
            openName = dbName;
            DBHandler handler = new DBHandler(dbName, version, database);
            onHandlerCreated(handler);
            onDbOpened(database);
            onHandlerReady(handler);
            return true;
        } catch (RuntimeException e) {
            Logger2.exception("BaseDBProxy", e, "open %s failed", dbName);
            close();
            return false;
        }
    }

    private synchronized void close() {
        if (openHelper != null) {
            Database old = database;
            openHelper.close();
            openHelper = null;
            database = null;
            openName = null;
            onDbClosed(old);
        }
    }

    public void switchDb(String dbName, Callback<Boolean> callback) {
        boolean ok = open(dbName);
        if (callback != null) {
            if (ok) {
                callback.onSuccess(true);
            } else {
                callback.onFailure(-1, "can not open " + dbName);
            }
        }
    }

    public void releaseDb(final String dbName, final Callback<Boolean> callback) {
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                synchronized (BaseDBProxy.this) {
                    if (dbName == null || dbName.equals(openName)) {
                        close();
                    }
                }
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void runOnQueue(Runnable task) {
        if (queue == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " is not initialized");
        }
        queue.execute(task);
    }

    /**
     * Runs the task on the queue. While the database is not valid only the proxy's own tasks
     * (ProxyTask, such as switching databases) run; a DbTask is failed, other work is dropped.
     */
    @SuppressWarnings("unchecked")
    public void execute(final Runnable task) {
        runOnQueue(new Runnable() {
            @Override
            public void run() {
                if (task instanceof ProxyTask || isDbValid()) {
                    task.run();
                } else if (task instanceof DbTask && ((DbTask) task).getCallback() != null) {
                    ((Callback<Object>) ((DbTask) task).getCallback()).onFailure(-1, "database is not open");
                } else {
                    Logger2.warn("BaseDBProxy", "%s: database is not open, task dropped", getClass().getSimpleName());
                }
            }
        });
    }

    public Database getDB() {
        return database;
    }

    public Database getDatabase() {
        return database;
    }

    public String getDbName() {
        return openName != null ? openName : getDefaultDbName();
    }

    protected String getCurrentDbName() {
        return getDbName();
    }

    protected abstract String getDefaultDbName();

    protected String getDbKey(String dbName) {
        return "";
    }

    public abstract int getDbVersion(String dbName);

    public DBHelper createHelper() {
        return null;
    }

    public DBUpgrader createUpgrader() {
        return null;
    }

    protected boolean isDbValid() {
        return database != null;
    }

    protected void onInit() {
    }

    protected void initComponents() {
    }

    protected void onDbOpened(Database db) {
    }

    protected void onDbClosed(Database db) {
    }

    protected void onHandlerCreated(DBHandler handler) {
    }

    protected void onHandlerReady(DBHandler handler) {
    }
}
