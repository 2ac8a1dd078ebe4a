/*
 * Keeps an in-memory map of receipt rows keyed by message UUID that mirrors the receipt_info table
 * reached through the DB proxy. ensureLoaded queues a full table load guarded by the volatile
 * loaded flag. addReceipt runs an update-or-insert on the DB executor, and the map changes only
 * after the database reports success. Every map access holds the shared lock, and clear resets the
 * flag so a later ensureLoaded reloads.
 */
package com.sankuai.xm.im.cache;

import android.database.Cursor;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.db.DBException;
import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultHolder;
import com.sankuai.xm.base.tinyorm.TinyOrm;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.utils.IMLog;

import java.util.HashMap;

public class ReceiptCache {
    private DBProxy dbProxy;
    private HashMap<String, DBReceipt> receipts;
    private final Object lock;
    private volatile boolean loaded;
    ReceiptCache(DBProxy dbProxy) {
        this.dbProxy = dbProxy;
        receipts = new HashMap<>();
        lock = new Object();
        loaded = false;
    }

    public void clear() {
        synchronized (lock) {
            receipts.clear();
        }
        loaded = false;
    }

    public boolean ensureLoaded() {
        boolean result = true;
        if (!loaded) {
            dbProxy.runOnQueue(new Runnable() {
                // Carries the caller's trace context onto the DB queue.
                private TraceInfo traceInfo = Tracing.current();
                @Override
                public void run() {
                    Tracing.begin(traceInfo);
                    // Checked again on the queue so that a load already finished by an earlier
                    // queued task is not repeated.
                    if (!loaded) {
                        loadFromDb();
                    }
                    Tracing.end(traceInfo);
                }
            }, true, null);
            // The value returned is the flag as read once runOnQueue returns, so it is false
            // whenever that load has not set it.
            result = loaded;
        }
        return result;
    }

    public void addReceipt(final DBReceipt receipt, final String[] columns, final Callback<DBReceipt> callback) {
        ensureLoaded();
        dbProxy.execute(new Runnable() {
            private TraceInfo traceInfo = Tracing.current();
            @Override
            public void run() {
                Tracing.begin(traceInfo);
                updateReceipt(receipt, columns, callback);
                Tracing.end(traceInfo);
            }
        }, callback);
    }

    private void insertReceipt(DBReceipt receipt, Callback<DBReceipt> promise) {
        Database db = dbProxy.getDatabase();
        long ret = TinyOrm.getInstance().insert(db, receipt);
        if (promise != null) {
            // A return of -1 counts as failure; the callback runs before the map is updated, and
            // on failure the map is left unchanged.
            if (ret != -1) {
                promise.onSuccess(receipt);
            } else {
                promise.onFailure(10019, "添加回执消息详情失败");
            }
        }
        synchronized (lock) {
            if (ret != -1) {
                receipts.put(receipt.getMsgUuid(), receipt);
            }
        }
    }

    // Updates the stored receipt, falling back to an insert when no row was affected.
    private void updateReceipt(DBReceipt receipt, String[] columns, Callback<DBReceipt> promise) {
        Database db = dbProxy.getDatabase();
        ResultHolder<Object> ret = new ResultHolder<>();
        int effectRows = TinyOrm.getInstance().update(db, receipt, columns, ret);
        if (effectRows > 0) {
            // The map stores the object the ORM placed in the holder, while the callback still
            // receives the argument; a null holder value leaves the map as it was.
            DBReceipt result = (DBReceipt) ret.get();
            if (result != null) {
                synchronized (lock) {
                    receipts.put(receipt.getMsgUuid(), result);
                }
            }
            if (promise != null) {
                promise.onSuccess(receipt);
            }
        } else {
            // No affected row means no stored row matched, so the insert's result decides which
            // callback fires.
            insertReceipt(receipt, promise);
        }
    }

    private void loadFromDb() {
        Cursor cursor = null;
        try {
            Database db = dbProxy.getDatabase();
            if (db == null) {
                return;
            }
            cursor = db.query("receipt_info", null, null, null, null, null, null, null);
            if (cursor != null) {
                synchronized (lock) {
                    // The map is emptied only once a cursor exists, so a null database or cursor
                    // keeps the old entries and leaves loaded false.
                    receipts.clear();
                }
                // An empty table still sets loaded to true, leaving the map empty.
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                } else {
                    while (cursor.moveToNext()) {
                        DBReceipt receipt = TinyOrm.getInstance().fromCursor(DBReceipt.class, cursor);
                        // Rows the ORM cannot map come back null and are skipped.
                        if (receipt != null) {
                            synchronized (lock) {
                                receipts.put(receipt.getMsgUuid(), receipt);
                            }
                        }
                    }
                }
                loaded = true;
            }
        } catch (Exception e) {
            IMLog.logException(e, "ReceiptDBProxy::loadOnQueue = > exception");
            dbProxy.reportException("ReceiptDBProxy.loadOnQueue", e.toString());
            // Because loaded stays false after a failure, a later ensureLoaded queues the load
            // again.
            throw new DBException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
