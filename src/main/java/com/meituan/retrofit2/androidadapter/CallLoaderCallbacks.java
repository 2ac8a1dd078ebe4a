/*
 * Each loader created here runs its call synchronously on the loader's background thread, stores
 * any failure in a volatile field and returns null, and onLoadFinished reads that field to choose
 * onFailure or onSuccess. The loader caches the last delivered result, so when it is started again
 * it redelivers the data without a new request.
 */
package com.meituan.retrofit2.androidadapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.exception.HttpException;

/**
 * Loader callbacks that run the {@link Call} made by {@link #onCreateCall} in the background and
 * report the body of a 2xx response to {@link #onSuccess}, or the error to {@link #onFailure}.
 */
public abstract class CallLoaderCallbacks<D> implements LoaderManager.LoaderCallbacks<D> {
    private final Context context;

    public CallLoaderCallbacks(Context context) {
        // Only the application context is kept, so the loaders do not reference the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public abstract Call<D> onCreateCall(int id, Bundle args);

    public abstract void onSuccess(Loader loader, D data);

    public abstract void onFailure(Loader loader, Throwable error);

    @Override
    public Loader<D> onCreateLoader(int id, Bundle args) {
        // onCreateCall runs once per loader creation, and that one Call serves every background
        // load of the loader.
        return new CallLoader<>(context, onCreateCall(id, args));
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        // The cast holds because onCreateLoader only returns CallLoader; onSuccess may still get
        // null when a 2xx response has no body.
        Throwable error = ((CallLoader<D>) loader).error;
        if (error != null) {
            onFailure(loader, error);
        } else {
            onSuccess(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    private static final class CallLoader<D> extends AsyncTaskLoader<D> {
        private final Call<D> call;
        /**
         * Written on the background thread and read on the main thread in onLoadFinished, hence
         * volatile.
         */
        volatile Throwable error;
        private boolean delivered;
        private D result;

        CallLoader(Context context, Call<D> call) {
            super(context);
            this.call = call;
        }

        @Override
        protected void onStartLoading() {
            // After the first delivery the cached result is handed back at once instead of calling
            // the service again.
            if (delivered) {
                deliverResult(result);
            } else {
                forceLoad();
            }
        }

        @Override
        public D loadInBackground() {
            // Cleared first so a failure from an earlier load is not reported for this one.
            error = null;
            try {
                Response<D> response = call.execute();
                if (!response.isSuccessful()) {
                    // A non-2xx response, e.g. 404, becomes an HttpException wrapping the response
                    // and yields null data.
                    error = new HttpException(response);
                    return null;
                }
                return response.body();
            } catch (Throwable e) {
                error = e;
                return null;
            }
        }

        @Override
        public void deliverResult(D data) {
            result = data;
            // The result is marked cached even when it is null after a failure; error stays set,
            // so a restart redelivers null and onFailure fires again.
            delivered = true;
            super.deliverResult(data);
        }
    }
}
