/*
 * Drives one preloaded page through its chain of config items, one level at a time, on the main
 * thread. run builds the page from the next item's URL if there is no page yet, calls
 * window.TitansLoader.invokePreload for that level, and subscribes to the page's "preload"
 * messages. Each reply reaches doNext, which starts the next level, reports success at the target
 * level, or destroys the page and reports an error on a nonzero code. A config item's position in
 * the list is treated as its level, so curLevel indexes relPreloadConfigItemList directly.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.OnMessageReceiveListener;
import com.sankuai.meituan.android.knb.util.EnvUtil;

import java.util.List;

import org.json.JSONObject;

class PreloadPageTask implements OnMessageReceiveListener, Runnable {
    Context context;
    /**
     * Target level; success is reported when curLevel reaches it.
     */
    int level;
    /**
     * Last level started: -1 for a new page, so run begins at index 0, or the item's old level
     * when upgrading.
     */
    int curLevel;

    PreloadWebViewManager.PreloadConfigCallback callback;

    PreloadItemExt preloadItem;

    KNBWebCompat webCompat;
    List<String> preloadNames;
    List<PreloadEntity.PreloadConfigItem> relPreloadConfigItemList;
    String name;

    PreloadPageTask (PreloadWebViewManager.PreloadConfigCallback callback, Context context, int curLevel, int level, PreloadItemExt preloadItem) {
        this.callback = callback;
        this.context = context;
        this.level = level;
        this.curLevel = curLevel;
        this.preloadItem = preloadItem;

        if(this.preloadItem != null) {
            this.webCompat = this.preloadItem.page;
        }

        this.preloadNames = preloadItem.names;
        this.relPreloadConfigItemList = preloadItem.configItems;
        // The chain's last name, which is the key the page is stored under.
        this.name = PreloadWebViewManager.getInstance().getLastItem(preloadNames);
    }

    @Override
    public void run() {
        // 执行下一级
        final int nextLevel = curLevel + 1;
        // Does nothing when the chain has no item after curLevel.
        if(nextLevel < relPreloadConfigItemList.size()) {
            final PreloadEntity.PreloadConfigItem item = relPreloadConfigItemList.get(nextLevel);
            curLevel = nextLevel;
            // A new page first loads the item's name as its URL; the script runs only once that
            // page has finished loading.
            if(webCompat == null) {
                String url = item.name;
                webCompat = PreloadWebViewManager.getInstance().preloadWebViewPage(context, url, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Reads the field curLevel, which was already set to nextLevel above.
                        executePreloadJS(curLevel, item.name, item.content);
                    }
                });

            }else {
                // An existing page, as on the upgrade path, gets the script at once.
                executePreloadJS(nextLevel, item.name, item.content);
            }

            // Subscribes to the page's messages so the script's replies reach doNext.
            webCompat.registerMessageReceiverListener(this);
        }
    }

    private void executePreloadJS (int level, String name, JSONObject content) {
        // E.g. level 1, name "a", content {"x":1} gives
        // javascript:window.TitansLoader.invokePreload(1, 'a', {"x":1}); the name sits inside
        // single quotes and the content is a JSON literal.
        String js = String.format("javascript:window.TitansLoader.invokePreload(%d, '%s', %s);", level, name, content.toString());

        webCompat.getWebHandler().loadJs(js);
    }

    void doNext(int level, String name, int code) {

        // Stale or foreign replies are dropped: both the level and the item name at that level
        // must match the step in progress.
        if(level == curLevel && TextUtils.equals(name, relPreloadConfigItemList.get(curLevel).name)) {
            if(EnvUtil.self().debugOffline()) {
                System.out.println(String.format("console level:%d,code:%d,name:%s", level, code, name));
            }
            if(code == 0) {

                // 回调单次初始化完成
                // 继续初始化
                if(curLevel == this.level){
                    // 完成回调
                    preloadItem.page = webCompat;
                    // On success, the page and target level are stored back into the shared item
                    // before the callback, and then the listener is removed.
                    preloadItem.level = this.level;
                    if(callback != null) {
                        callback.onSuccess(preloadItem);
                    }
                    webCompat.unregisterMessageReceiverListener(this);
                }
                else if(curLevel < this.level){
                    // Moves one level up on the same page; curLevel is updated after the script is
                    // queued, so the next reply must carry loadLevel.
                    int loadLevel = curLevel + 1;
                    PreloadEntity.PreloadConfigItem configItem = relPreloadConfigItemList.get(loadLevel);
                    // 执行JS
                    executePreloadJS(loadLevel, configItem.name, configItem.content);
                    curLevel = loadLevel;
                }

            } else {
                // Any nonzero code ends the chain: the listener is removed and the page destroyed
                // before onError.
                webCompat.unregisterMessageReceiverListener(this);
                PreloadWebViewManager.getInstance().destroyPreloadWebViewPage(webCompat);
                if(callback != null) {
                    callback.onError("js error code=" + code);
                }
            }
        }
    }

    @Override
    public void onMessageReceive(JSONObject object) {
        // optInt and optString give 0 and "" for missing keys, so a reply without code counts as
        // success and one without level reads as level 0.
        doNext(object.optInt("level"), object.optString("name"), object.optInt("code"));
    }

    @Override
    public String messageType() {
        return "preload";
    }
}
