/*
 * Keeps one process-wide list of open web pages in push order. Each entry holds its activity
 * weakly, so the list never keeps a finished screen alive. pushActivity appends an entry and
 * popActivity removes it, and both are synchronized on the single instance. checkInit sets the
 * router's fallback page class only when none is registered yet.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;

import com.sankuai.meituan.android.knb.base.BaseKNBWebViewActivity;
import com.sankuai.meituan.android.knb.base.PageNavigator;
import com.sankuai.meituan.android.knb.base.RouterIntentObserverManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The open web pages, newest last, each under its URL; and the router's default page.
 */
public final class KNBRouterManager {

    private static final KNBRouterManager sInstance = new KNBRouterManager();

    /**
     * Entries are appended, so the newest page is last. Its activity is held through a
     * WeakReference, so an entry can outlive its screen until the next popActivity sweeps it out.
     */
    private final List<Page> mPages = new ArrayList<>();

    public static KNBRouterManager getInstance() {
        return sInstance;
    }

    /**
     * Links routed before anything else was registered open in the container's own page.
     */
    public void checkInit(Context context) {
        if (RouterIntentObserverManager.self().getDefaultClass() == null) {
            PageNavigator.registerDefault(BaseKNBWebViewActivity.class);
        }
    }

    /**
     * The same activity pushed twice gives two entries, and popActivity removes both.
     */
    public synchronized void pushActivity(String url, Activity activity) {
        mPages.add(new Page(url, activity));
    }

    public synchronized void popActivity(Activity activity) {
        // Walks backwards so that removing index i does not shift the entries not yet visited.
        // Besides the given activity, it also drops every entry whose activity has already been
        // collected.
        for (int i = mPages.size() - 1; i >= 0; i--) {
            Activity page = mPages.get(i).activity.get();
            if (page == null || page == activity) {
                mPages.remove(i);
            }
        }
    }

    private static final class Page {
        final String url;
        /**
         * Weak, so a page the caller forgot to pop does not leak its activity.
         */
        final WeakReference<Activity> activity;

        Page(String url, Activity activity) {
            this.url = url;
            this.activity = new WeakReference<>(activity);
        }
    }
}
