/*
 * Base for background tasks tied to an activity. When the task's exception is a
 * UserLockedErrorException, the handler from the favorite config shows it instead of the result
 * being delivered, and the task then finishes.
 */
package com.sankuai.android.favorite.rx.request;

import android.app.Activity;

import com.sankuai.android.favorite.rx.config.FavoriteConfig;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.lang.ref.WeakReference;

public abstract class FavoriteActivityTask<T> extends com.sankuai.android.spawn.task.BaseTask<T> {

    /**
     * Held weakly so a running task does not keep a closed activity reachable; getActivity returns
     * null once it is collected.
     */
    private WeakReference<Activity> activityRef;

    public FavoriteActivityTask(final Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void onResult(T result) {
        //关于返回结果为UserLockedErrorException时的处理逻辑
        if (getException() instanceof UserLockedErrorException) {
            showUserLockedError(getException());
        } else {
            super.onResult(result);
        }
    }

    protected void showUserLockedError(final Exception exception) {
        Activity activity = getActivity();
        if (activity != null) {
            FavoriteConfig.utils.handleException(activity, exception);
        }
        // Runs even when the activity is gone, so the task still finishes without showing
        // anything.
        onComplete();
    }

    protected void onComplete() {
        finish();
    }

    protected Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
