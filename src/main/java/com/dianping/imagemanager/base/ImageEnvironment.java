/*
 * Process-wide singleton holding global image settings flags, the application context and the
 * external storage state. The constructor reads the current storage state and starts a
 * StatsReporter. init passes the context on to ImageRuntime. On the first call with a non-null
 * context it also sets up the cache layers, reads the global memory cache switch from shared
 * preferences, and registers mediaReceiver. From then on, media broadcasts keep
 * externalStorageAvailable current and report each change as a stats event.
 */
package com.dianping.imagemanager.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;

import com.dianping.gryphon.CacheFactory;
import com.dianping.imagemanager.image.cache.ImageCacheManager;
import com.dianping.imagemanager.image.cache.memory.MemoryCache;
import com.dianping.imagemanager.utils.ClassLogger;
import com.dianping.imagemanager.utils.ImageManagerLog;
import com.dianping.imagemanager.utils.PhotoTransformer;
import com.dianping.imagemanager.utils.StatsEvents;
import com.dianping.imagemanager.utils.StatsReporter;
import com.dianping.imagemanager.utils.TextureSizeProbe;

import java.util.ArrayList;

public class ImageEnvironment {
    public boolean initialized = false;
    public boolean diskCacheEnabled = true;
    public int memoryCacheLevel = 0;
    public boolean networkAvailable = false;
    public boolean wifiOnly = false;
    public boolean externalStorageAvailable = false;
    public boolean debugEnabled = false;
    public boolean progressiveEnabled = false;
    public boolean animationEnabled = false;
    /**
     * One static list shared by all callers; getListeners hands out this same list, so it is
     * changed in place.
     */
    private static ArrayList<PhotoTransformer> listeners = new ArrayList<>();
    private boolean globalMemCacheEnabled;
    public Context context;
    // Tracks external storage availability as media state changes
    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageManagerLog.info("receive", intent.getAction());
            // The state is re-read from Environment instead of being inferred from the action, so
            // any registered action just triggers a fresh check.
            boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // Only real changes are reported: a mounted-to-unmounted switch stores false and
            // reports -1, and the reverse reports 200.
            if (state != ImageEnvironment.this.externalStorageAvailable) {
                ImageEnvironment.this.externalStorageAvailable = state;
                StatsEvents.reportEvent("externalstorageavailable",
                        ImageEnvironment.this.externalStorageAvailable ? 200 : -1, 0, 0, 0);
            }
        }
    };
    /**
     * Filled once, when the singleton is built, from TextureSizeProbe.getMaxTextureSize().
     */
    public int maxCacheBytes = TextureSizeProbe.getMaxTextureSize();
    /**
     * diskCache holds the StatsReporter started once in the constructor.
     */
    private StatsReporter diskCache;

    private ImageEnvironment() {
        externalStorageAvailable =
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        this.diskCache = new StatsReporter();
        this.diskCache.start();
    }

    public static ImageEnvironment getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context) {
        // This runs on every call, ahead of the guard below; ImageRuntime.init has its own
        // first-context guard.
        ImageRuntime.getInstance().init(context);
        // Only the first non-null context is taken; later calls leave the fields, caches and
        // receiver untouched, so the receiver is registered at most once.
        if (this.context == null && context != null) {
            // An Application is kept as is; any other context is swapped for its application
            // context, so the singleton does not pin a shorter-lived context.
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            if (this.context != null) {
                CacheFactory.init(this.context);
                ImageCacheManager.init(this.context);
                MemoryCache.getInstance().init(this.context);
                SharedPreferences prefs =
                        this.context.getSharedPreferences("dpimageview", Context.MODE_PRIVATE);
                // A missing preference counts as enabled.
                this.globalMemCacheEnabled = prefs.getBoolean("globalMemCacheEnabled", true);
                ClassLogger.info(ImageEnvironment.class,
                        "DPImageEnvironment globalMemCacheEnabled=" + globalMemCacheEnabled);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
                filter.addAction("android.intent.action.MEDIA_EJECT");
                filter.addAction("android.intent.action.MEDIA_MOUNTED");
                filter.addAction("android.intent.action.MEDIA_REMOVED");
                filter.addAction("android.intent.action.MEDIA_SHARED");
                filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
                filter.addAction("android.intent.action.MEDIA_UNMOUNTABLE");
                filter.addAction("android.intent.action.MEDIA_CHECKING");
                filter.addAction("android.intent.action.MEDIA_NOFS");
                filter.addAction("android.intent.action.MEDIA_BUTTON");
                // Media broadcasts carry file URIs, and a filter without a data scheme would not
                // match intents that have data.
                filter.addDataScheme("file");
                this.context.registerReceiver(mediaReceiver, filter);
            }

            // This is set once a non-null context arrives, even if no application context could be
            // found and the cache setup was skipped.
            initialized = true;
        }
    }

    public static ArrayList<PhotoTransformer> getListeners() {
        return listeners;
    }

    public boolean isGlobalMemCacheEnabled() {
        return this.globalMemCacheEnabled;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        static final ImageEnvironment INSTANCE = new ImageEnvironment();
    }
}
