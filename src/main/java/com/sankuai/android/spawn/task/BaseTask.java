package com.sankuai.android.spawn.task;

import android.os.AsyncTask;

/**
 * Loads in the background and hands the result, or the exception it threw, back on the main thread.
 */
public abstract class BaseTask<T> extends AsyncTask<Void, Void, T> {

    private Exception exception;

    protected abstract T loadData() throws Exception;

    @Override
    protected final T doInBackground(Void... params) {
        try {
            return loadData();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(T result) {
        onResult(result);
    }

    /** Hands the outcome on: onException when loadData threw, onSuccess otherwise; then finish. */
    protected void onResult(T result) {
        if (exception != null) {
            onException(exception);
        } else {
            onSuccess(result);
        }
        finish();
    }

    public void onSuccess(T data) {
    }

    public void onException(Exception e) {
    }

    /** The end of the task, after its result was handed on. */
    protected void finish() {
    }

    public Exception getException() {
        return exception;
    }
}
