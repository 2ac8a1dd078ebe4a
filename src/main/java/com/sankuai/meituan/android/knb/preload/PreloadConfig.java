/*
 * Holds the process-wide preload configuration and decides which copy of it is used, the one saved
 * in CipStorage or the one pulled at runtime. init must run first, because every read and write
 * goes through the static storage center it creates. The first read of launch or level items loads
 * the saved entity and pins it for the rest of the process. A pulled result is only adopted in
 * memory when nothing was saved, but it is always written back so the next launch reads it.
 * handleLaunchItems feeds the launch list into PreloadWebViewManager.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;

import java.util.List;

public class PreloadConfig {
    public static final String LAUNCH = "launch";
    public static final String LEVEL0 = "level0";
    public static final String LEVEL1 = "level1";
    public static final String LEVEL2 = "level2";
    public static final String LEVEL3 = "level3";
    private static final String PRELOAD_CONFIG_STORAGE = "titans_preload";
    /**
     * The entity in use; once set it is never replaced, so readers see one config for the whole
     * process.
     */
    PreloadEntity entity;
    /**
     * Set when the entity came from storage, which stops handlePreloadResult from swapping in a
     * pulled one.
     */
    private boolean useStorage = false;
    private boolean launched = false;
    /**
     * Static and assigned only by init; calling any storage method before init fails on a null
     * center.
     */
    private static CipStorageCenter preloadStorageCenter;

    private PreloadConfig () {

    }

    /**
     * Holder class, so the single instance is built on the first getInstance call.
     */
    static class PreloadConfigHolder {
        final static PreloadConfig instance = new PreloadConfig();
    }

    public static boolean enablePreload () {

        // Needs API 21 or later, and the remote switch, which defaults to on when absent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && KNBConfig.getBooleanConfig("switch_using_preload", true);
    }

    public void init(Context context) {
        preloadStorageCenter = CipStorageCenter.instance(context, PRELOAD_CONFIG_STORAGE);
    }

    public synchronized List<PreloadEntity.PreloadLaunchItem> getLaunchItem () {
        if(entity == null) {
            entity = preloadStorageCenter.getObject(PRELOAD_CONFIG_STORAGE, new PreloadEntitySerializer(), ProcessName.DEFAULT);
            // nothing stored: no config yet, so the pulled one is taken when it comes
            if (entity == null) return null;
            useStorage = true;
        }

        return entity.launch;
    }

    public synchronized List<PreloadEntity.PreloadConfigItem> getConfigItem (String level) {
        if(entity == null) {
            entity = preloadStorageCenter.getObject(PRELOAD_CONFIG_STORAGE, new PreloadEntitySerializer(), ProcessName.DEFAULT);
            // nothing stored: no config yet, so the pulled one is taken when it comes
            if (entity == null) return null;
            useStorage = true;
        }

        // Only "level0" to "level3" are mapped; any other string, such as "level4", gives null,
        // which ends the inherit chain in PreloadWebViewManager.staticPrepare.
        return TextUtils.equals(level, LEVEL0) ? entity.level0 : (TextUtils.equals(level, LEVEL1) ? entity.level1 : (TextUtils.equals(level, LEVEL2) ? entity.level2 : (TextUtils.equals(level, LEVEL3) ? entity.level3 : null)));
    }

    public synchronized void handlePreloadResult (PreloadEntity entity) {
        // A stored entity or an earlier adopted one wins, so the in-memory config never changes
        // mid-run.
        if(!useStorage && this.entity == null) {
            this.entity = entity;
        }
        // The pulled entity is persisted in every case, so a later process start loads it from
        // storage.
        preloadStorageCenter.setObject(PRELOAD_CONFIG_STORAGE, entity, new PreloadEntitySerializer(), ProcessName.DEFAULT);
    }

    public void warmWebView (final Context context) {
        KNBRuntime.getRuntime().executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The returned string is discarded; the call is made only for the work it
                    // triggers inside WebView.
                    WebSettings.getDefaultUserAgent(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void handleLaunchItems (Context context) {
        // launched is set only after a non-empty list was handled, so a call made before any
        // config exists can run again later.
        if(!launched) {
            List<PreloadEntity.PreloadLaunchItem> launch = getLaunchItem();
            if(launch != null && launch.size() > 0) {
                for(int i = 0; i < launch.size(); i++) {
                    PreloadEntity.PreloadLaunchItem launchItem = launch.get(i);
                    // A null callback means the created item is only stored in the manager's map.
                    PreloadWebViewManager.getInstance().createPreloadItem(context, launchItem.level, launchItem.name, null);
                }
                launched = true;
            }
        }
    }

    public static PreloadConfig getInstance () {
        return PreloadConfigHolder.instance;
    }
}
