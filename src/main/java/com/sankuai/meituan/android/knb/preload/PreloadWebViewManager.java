/*
 * Keeps a pool of WebView pages loaded ahead of time, keyed by the last name of each page's
 * inherit chain. A page's chain comes from staticPrepare, which walks the inherit links of the
 * level configs down to level 0. createPreloadItem posts a PreloadPageTask to the main thread and
 * stores the finished page in the map; preloadPage hands out a matching page, refills the pool and
 * upgrades pages loaded at a lower level. obtainPreloadWebViewPage takes a page for an activity
 * based on the preload query parameter of its URL, and the disposePage methods remove and destroy
 * pages. The map is not synchronized, so every call is expected on one thread.
 */
package com.sankuai.meituan.android.knb.preload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.UriUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 静态预加载管理类
 */
public class PreloadWebViewManager {

    HashMap<String, PreloadItemExt> mPreloadWebViewMap = new HashMap<String, PreloadItemExt>(2);

    /**
     * Orders longest chain first, so the deepest loaded pages are tried before shallow ones.
     */
    Comparator sizeCompareIml = new Comparator<PreloadItem>() {
        @Override
        public int compare(PreloadItem left, PreloadItem right) {
            return right.names.size() - left.names.size();
        }
    };

    private PreloadWebViewManager () {

    }

    static class PreloadWebViewManagerHolder {
        final static PreloadWebViewManager instance = new PreloadWebViewManager();
    }


    public static PreloadWebViewManager getInstance () {
        return PreloadWebViewManagerHolder.instance;
    }

    public void setup (String exInfo) {
        if (TextUtils.equals(exInfo, "preload")) {
            // switch打开更新config
            KNBConfig.pullPreloadConfig();

        }
    }

    /**
     * Returns the first pooled item whose level lies in minLevel..level and that shares a name at
     * the same chain position; null when none does.
     */
    private PreloadItemExt findFitPrelodItem (List<String> names, int level, int minLevel) {
        if(mPreloadWebViewMap.values().size() > 0) {
            PreloadItemExt[] items = new PreloadItemExt[mPreloadWebViewMap.values().size()];
            mPreloadWebViewMap.values().toArray(items);
            Arrays.sort(items, sizeCompareIml);

            for(PreloadItemExt item : items) {
                if(item.level >= minLevel && item.level <= level) {
                    // Positions are compared one by one and any single match is enough: a pooled
                    // chain ["a","b"] matches a request ["a","c"] at index 0.
                    for(int i = 0; i < item.names.size() && i < names.size(); i++) {
                        String name = item.names.get(i);
                        if(TextUtils.equals(name, names.get(i))) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     *
     * @param context 上下文
     * @param level 指定level
     * @param minLevel 可接受的最低level，-1表示未命中时新建
     * @param name 预加载项名称
     * @param dispose 标记是否应该销毁
     *
     * @param callback 回调
     */
    public PreloadItem preloadPage(final Context context, int level, final int minLevel, final String name, final boolean dispose, final PreloadConfigCallback callback) {
        final List<PreloadEntity.PreloadConfigItem> itemList = new ArrayList<>(4);
        final List<String> preloadNames = new ArrayList<>(4);

        // Builds the requested chain, ancestors first, so it can be matched and used for an
        // upgrade.
        staticPrepare(itemList, preloadNames, name, level);

        PreloadItemExt ret = findFitPrelodItem(preloadNames, level, minLevel);

        if(ret == null) {
            // -1 means build a new page on a miss; any other minLevel only reports an error.
            if(minLevel == -1) {
                createPreloadItem(context, level, name, new PreloadConfigCallback() {
                    @Override
                    public void onSuccess(PreloadItem page) {
                        // The dispose flag is set only after the page exists, since the new item
                        // is made in the task.
                        page.dispose = dispose;
                        if(callback != null) {
                            callback.onSuccess(page);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if(callback != null) {
                            callback.onError(message);
                        }
                    }
                });

            } else {
                if(callback != null) {
                    callback.onError("no preload item and no create");
                }
            }

        } else {
            if(dispose) {
                ret.dispose = true;
                // Taking a page with dispose removes it from the pool, so it is handed out once
                // and never refilled.
                mPreloadWebViewMap.values().remove(ret);

            }else{
                // Values are copied out before the delay so the refill uses the taken page's chain
                // and level.
                final int reCreateLevel = ret.level;
                final String reCreatename = getLastItem(ret.names);
                final boolean reCreateDispose = ret.dispose;

                // After 300 ms a new page with the same level and last name is built; its success
                // is also reported to callback, so callback can be called twice.
                ret.page.getWebView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createPreloadItem(context, reCreateLevel, reCreatename, new PreloadConfigCallback() {
                            @Override
                            public void onSuccess(PreloadItem page) {
                                page.dispose = reCreateDispose;
                                if(callback != null) {
                                    callback.onSuccess(page);
                                }
                            }

                            @Override
                            public void onError(String message) {
                                if(callback != null) {
                                    callback.onError(message);
                                }
                            }
                        });
                    }
                }, 300l);

            }

            // A page loaded at a lower level is raised to the requested level in place; its map
            // key is left unchanged.
            if(ret.level < level) {
                upgradePreloadItem(ret, level, itemList, preloadNames, null);
            }

            // Success is reported at once with the pooled item, before any upgrade task has run.
            if(callback != null) {
                callback.onSuccess(ret);
            }
        }
        return ret;
    }


    void createPreloadItem(final Context context, final int level, final String name, final PreloadConfigCallback callback) {

        // 加入map中
        PreloadConfigCallback preLoadcallback = new PreloadConfigCallback() {
            @Override
            public void onSuccess(PreloadItem page) {
                // Stored under the last chain name, which is the requested name; page must be a
                // PreloadItemExt for the cast.
                putPreloadItem(getLastItem(page.names), (PreloadItemExt) page);
                if(callback != null) {
                    callback.onSuccess(page);
                }
            }

            @Override
            public void onError(String message) {
                if(callback != null) {
                    callback.onError(message);
                }
            }
        };


        PreloadItemExt item = createPreloadItemExt(name, level);
        // If the name is missing at that level the chain is empty, nothing is posted and callback
        // is never called.
        if(!item.names.isEmpty() && !item.configItems.isEmpty()) {
            PreloadPageTask relPreloadTask = new PreloadPageTask(preLoadcallback, context, -1, level, item);

            // The task always runs on the main thread, whatever thread called this method.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(relPreloadTask);
        }
    }

    // 预加载升级-相当于 上一个加载完成后再根据新的level加载动作执行
    void upgradePreloadItem(final PreloadItemExt item, final int level, final List<PreloadEntity.PreloadConfigItem> itemList, final List<String> preloadNames, final PreloadConfigCallback callback) {

        // The old level is kept so the task can load only the steps above it.
        int curLevel = item.level;

        // 修改item状态
        item.level = level;
        item.names = preloadNames;
        item.configItems = itemList;


        // No context is passed, as the page already exists.
        PreloadPageTask relPreloadTask = new PreloadPageTask(callback, null, curLevel, level, item);

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(relPreloadTask);
    }


    /**
     * Fills only names and configItems; the level is left at the item's default.
     */
    PreloadItemExt createPreloadItemExt (String name, int level) {
        PreloadItemExt ret = new PreloadItemExt();

        final List<PreloadEntity.PreloadConfigItem> itemList = new ArrayList<>(4);
        final List<String> preloadNames = new ArrayList<>(4);

        staticPrepare(itemList, preloadNames, name, level);

        ret.names = preloadNames;
        ret.configItems = itemList;
        return ret;
    }


    /**
     * An empty level or name destroys every pooled page. Otherwise the page under name is removed
     * only if its level equals the parsed level, e.g. ("2","x") removes "x" only when it sits at
     * level 2; a non-numeric level changes nothing.
     */
    public void disposePage (String level, String name) {
        if(TextUtils.isEmpty(level) || TextUtils.isEmpty(name)) {
            for (PreloadItem value : mPreloadWebViewMap.values()) {
                destroyPreloadWebViewPage(value.page);
            }
            mPreloadWebViewMap.clear();
        } else {
            PreloadItem item = mPreloadWebViewMap.get(name);

            try {
                int levelInt = Integer.parseInt(level);
                if(item != null && item.level == levelInt){
                    mPreloadWebViewMap.remove(name);
                    destroyPreloadWebViewPage(item.page);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
    }

    public void disposePage (WebView webView) {
        if(webView != null) {
            // Removing an entry breaks out of the loop at once, so the changed key set is not
            // iterated further.
            for(String key : mPreloadWebViewMap.keySet()) {
                PreloadItemExt item = mPreloadWebViewMap.get(key);

                if(item != null && item.page != null && item.page.getWebView() == webView) {
                    mPreloadWebViewMap.remove(key);
                    destroyPreloadWebViewPage(item.page);
                    break;
                }
            }
        }
    }

    /**
     * Errors while destroying are swallowed and printed only in debug builds.
     */
    void destroyPreloadWebViewPage (KNBWebCompat webCompat) {
        try{
            webCompat.onDestroy();
        } catch (Exception e) {
            if(KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Walks inherit links downward, one level per step, and appends ancestors before the item
     * itself. Example: level 2 "b" inherits "a", found in level 1, giving names ["a","b"]. The
     * walk stops at level below 0, at a missing name or at an empty inherit.
     */
    void staticPrepare(List<PreloadEntity.PreloadConfigItem> itemList, List<String> preloadNames, String name, int level) {
        if(level >= 0) {
            String lvl = "level" + level;

            List<PreloadEntity.PreloadConfigItem> configItems = PreloadConfig.getInstance().getConfigItem(lvl);

            if (configItems != null) {
                for (PreloadEntity.PreloadConfigItem item : configItems) {
                    if (TextUtils.equals(name, item.name)){
                        if(!TextUtils.isEmpty(item.inherit)) {
                            staticPrepare(itemList, preloadNames, item.inherit, level - 1);
                        }
                        preloadNames.add(item.name);
                        itemList.add(item);
                        // Only the first config with the name is used.
                        break;
                    }
                }
            }
        }
    }


    public interface PreloadConfigCallback {
        void onSuccess(PreloadItem page);
        void onError(String message);
    }


    /**
     * Returns null when the URL does not parse to a hierarchical URI; otherwise builds a page and
     * reports each finished page load to callback with its URL.
     */
    KNBWebCompat preloadWebViewPage(Context context, final String url, final ValueCallback<String> callback) {
        KNBWebCompat webCompat = null;
        Uri uri = null;

        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            if(KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }

        if (isValidUri(uri)) {
            webCompat = KNBWebCompactFactory.getKNBCompact(3);

            Bundle bundle = new Bundle();
            // The URL's query parameters become the page's creation arguments.
            UriUtil.fillQueryParameterInBundle(uri, bundle);

            // The wrapper lets the page be rebound later to the activity that shows it.
            MutableContextWrapper contextWrapper = new MutableContextWrapper(context);
            webCompat.onCreate(contextWrapper, bundle);

            // The lifecycle calls follow the order of a real host: onCreate, onCreateView, then
            // onActivityCreated.
            webCompat.onCreateView(LayoutInflater.from(contextWrapper), null);
            webCompat.setOnWebViewClientListener(new AbsOnWebClientListener() {

                @Override
                public void onPageFinished(String url) {
                    callback.onReceiveValue(url);
                }
            });
            webCompat.onActivityCreated(null);
        }

        return webCompat;
    }


    /**
     * Rejects null and opaque URIs such as "tel:123"; any hierarchical URI, relative ones
     * included, passes.
     */
    private boolean isValidUri(Uri uri) {
        if (uri == null || uri.isOpaque())
            return false;
        return true;
    }


    // 存放预处理的webcompact,使用url做为key
    private void putPreloadItem(String name, PreloadItemExt item) {
        // The first item stored under a name is kept, and later ones for that name are dropped
        // and their pages destroyed.
        if (!mPreloadWebViewMap.containsKey(name)) {
            if(EnvUtil.self().debugOffline()) {
                System.out.println(name + " preload successful");
            }
           mPreloadWebViewMap.put(name, item);
        } else {
            destroyPreloadWebViewPage(item.page);
        }
    }



    /**
     * 获取预处理的WebViewCompact，根据url中的preload参数来获得对应的预处理WebViewCompact。
     * @param activity 传入的activity
     * @return 命中时返回预处理的WebViewCompact，否则返回null
     */
    public KNBWebCompat obtainPreloadWebViewPage(final Activity activity) {
        // Returns a pooled page only when preload is enabled and the activity's URL has a preload
        // value of 1 or 2; any failure, such as a non-numeric value, is caught and gives null.
        KNBWebCompat webCompat = null;
        if(!PreloadConfig.enablePreload()) {
            return null;
        }
        try {
            final Intent intent = activity.getIntent();
            if (intent.getData() == null) {
                return null;
            }
            // An embedded url parameter takes precedence; otherwise the intent's whole data URI is
            // used.
            String strURI = intent.getData().getQueryParameter("url");
            if (TextUtils.isEmpty(strURI)) {
                strURI = intent.getData().toString();
            }
            if (TextUtils.isEmpty(strURI)) {
                return null;
            }

            // 读取url中的preload参数
            final String preloadLevelStr = Uri.parse(strURI).getQueryParameter("preload");

            if (TextUtils.isEmpty(preloadLevelStr)) {
                return null;
            }
            int preloadLevel = Integer.parseInt(preloadLevelStr);
            switch (preloadLevel) {
                case 1:
                case 2: {
                   // The key must equal the last chain name under which putPreloadItem stored the
                   // page.
                   final String urlKey = UriUtil.clearQueryAndFragment(strURI);
                    PreloadItem item = mPreloadWebViewMap.get(urlKey);
                    if(item == null) {
                        // On a miss any pooled page of level 0 to 3 sharing a chain name is taken
                        // and removed; none is created, so the result can be null.
                        item = preloadPage(activity.getApplicationContext(), 3, 0, urlKey, true, null);
                    }else {
                        //取到webview就应该removePreloadView;
                        mPreloadWebViewMap.remove(urlKey);
                    }

                    if(item != null) {
                        View view = item.page.getWebView();
                        // The page was built on a wrapper of the application context and is
                        // rebound here to the activity.
                        if(view.getContext() instanceof MutableContextWrapper) {
                            ((MutableContextWrapper) view.getContext()).setBaseContext(activity);
                        }

                        item.page.setActivity(activity);

                        // Value 2 also refills the pool 300 ms later with a page of the same level
                        // and name; value 1 does not.
                        if (preloadLevel == 2) {
                            final Context context = activity.getApplicationContext();
                            final int reCreateLevel = item.level;
                            final String reCreatName = getLastItem(item.names);
                            item.page.getWebView().postDelayed(new Runnable() {
                               @Override
                               public void run() {
                                    createPreloadItem(context, reCreateLevel, reCreatName, null);
                               }
                            }, 300l);
                        }

                        webCompat = item.page;
                    }
                } break;
            }
        } catch (Exception e) {
            if(KNBWebManager.isDebug()) {
                e.printStackTrace();
            }
        }
        return webCompat;
    }


    /**
     * The last element is the requested name, because staticPrepare appends ancestors first; a
     * null list gives null.
     */
    String getLastItem (List<String> obj) {
        if(obj != null) {
            return obj.get(obj.size() - 1);
        } else {
            return null;
        }
    }
}
