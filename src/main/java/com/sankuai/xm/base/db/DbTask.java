/*
 * Abstract Runnable database task that carries its settings (id, read-only, retry, transaction,
 * owner class, callback) through chainable setters that return this, and records the results of
 * its writes. The last insert id and the written flag are stored only while the task is in a
 * transaction and not read-only, so setInTransaction and setReadOnly must be called before those
 * setters.
 */
package com.sankuai.xm.base.db;

import com.sankuai.xm.base.callback.Callback;

public abstract class DbTask implements Runnable {
    private long taskId;

    private boolean readOnly;

    private Callback<?> callback;

    /**
     * Stays true unless a constructor passes false.
     */
    private boolean retryOnFail = true;

    private boolean inTransaction = false;
    //当前任务所属的类
    private Class ownerClass = getClass();
    private long lastInsertId;
    private boolean written = false;

    /**
     * Leaves taskId at 0, readOnly false and retryOnFail true.
     */
    public DbTask() {
    }

    public DbTask(long taskId, boolean readOnly, boolean retryOnFail) {
        this.taskId = taskId;
        this.readOnly = readOnly;
        this.retryOnFail = retryOnFail;
    }

    public DbTask(boolean retryOnFail) {
        this.retryOnFail = retryOnFail;
    }

    public long getTaskId() {
        return taskId;
    }

    public DbTask setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public DbTask setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return this;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public DbTask setInTransaction(boolean inTransaction) {
        this.inTransaction = inTransaction;
        return this;
    }

    public Class getOwnerClass() {
        return ownerClass;
    }

    public DbTask setOwnerClass(Class ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    public DbTask setCallback(Callback<?> cb) {
        callback = cb;
        return this;
    }

    public Callback<?> getCallback() {
        return callback;
    }

    public long getLastInsertId() {
        return lastInsertId;
    }

    public void setLastInsertId(long lastInsertId) {
        // For example, with inTransaction true and readOnly false, passing 5 stores 5; in any
        // other state the call is ignored and the old value (initially 0) is kept.
        if (inTransaction && !readOnly) {
            this.lastInsertId = lastInsertId;
        }
    }

    public void setWritten(boolean written) {
        // Only a true value is stored, so once set the flag stays true for this task; passing
        // false never clears it.
        if (inTransaction && written && !readOnly) {
            this.written = written;
        }
    }

    public boolean isWritten() {
        return written;
    }
}
