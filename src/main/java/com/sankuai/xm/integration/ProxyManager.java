/*
 * Lazily builds interface proxies for optional integrations whose implementation classes are named
 * in the app manifest's meta-data. A singleton first receives an application context, then
 * initProxies maps each proxy key to a string resource value, and readMetadata uses those values
 * as meta-data names to record class names. getProxy instantiates the named class by reflection,
 * wraps it in a ProxyInvocationHandler behind a java.lang.reflect.Proxy of the key's interface,
 * and caches that proxy in the same entry. Until a context is attached, initialization only logs
 * an error and stays pending.
 */
package com.sankuai.xm.integration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.sankuai.xm.base.InitParams;
import com.sankuai.xm.base.init.InitModule;
import com.sankuai.xm.log.Logger2;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProxyManager extends InitModule {
    /**
     * Key to (implementation class name, cached proxy); the second half is null until
     * getProxyOrNull builds a proxy for that key.
     */
    private HashMap<String, android.util.Pair<String, Object>> proxyEntries = new HashMap<>();
    /**
     * Key to string resource value; these values are the meta-data names searched in the manifest.
     */
    private HashMap<String, String> resourceNames = new HashMap<>();
    private Context context;

    /**
     * Stays false after an attempt with no context, so a later call retries initialization.
     */
    private boolean initialized = false;

    @Override
    protected void onAsyncInit(Object param) {
        preloadProxies((InitParams) param);
    }

    @Override
    protected void onSyncInit(Object param) {
        // initProxies does nothing but log an error until this has set the context.
        attachContext((InitParams) param);
    }

    private ProxyManager() {
    }

    /**
     * The JVM creates the single instance once, when getInstance first touches this holder class.
     */
    private static final class SingletonHolder {
        static final ProxyManager instance = new ProxyManager();
    }

    private synchronized void initProxies() {
        if (!initialized) {
            if (context == null) {
                Logger2.error("ProxyManager", "must call init before init proxies.");
            } else {
                long begin = System.currentTimeMillis();

                resourceNames.put("Proxy_ImageLoader", context.getString(R.string.xm_sdk_integration_image_loader));
                resourceNames.put("Proxy_Map", context.getString(R.string.xm_sdk_integration_map));
                resourceNames.put("Proxy_Crypto", context.getString(R.string.xm_sdk_integration_crypto));
                resourceNames.put("Proxy_Speech", context.getString(R.string.xm_sdk_integration_speech));
                resourceNames.put("Proxy_MediaEditor", context.getString(R.string.xm_sdk_integration_media_editor));
                resourceNames.put("Proxy_KNB", context.getString(R.string.xm_sdk_integration_knb));
                resourceNames.put("Proxy_Media_Picker", context.getString(R.string.xm_sdk_integration_media_picker));
                resourceNames.put("Proxy_Media_Previewer", context.getString(R.string.xm_sdk_integration_media_previewer));
                resourceNames.put("Proxy_Second_Page", context.getString(R.string.xm_sdk_integration_second_page));

                // Must follow filling resourceNames, since readMetadata iterates over those
                // entries.
                readMetadata();

                // Set even if readMetadata caught an exception, so a failed manifest read is not
                // retried.
                initialized = true;
                Logger2.info("ProxyManager", "init take %d ms", (System.currentTimeMillis() - begin));
            }
        }
    }

    /**
     * Unlocked check; initProxies rechecks the flag under its own lock.
     */
    private void ensureInitialized() {
        if (!initialized) {
            initProxies();
        }
    }

    // Maps each proxy key to the implementation class named in the app's manifest metadata.
    private void readMetadata() {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Set<String> keys = appInfo.metaData.keySet();
                for (Map.Entry<String, String> entry : resourceNames.entrySet()) {
                    // Only keys whose meta-data name is present get an entry; for any other key
                    // getProxy later returns null.
                    if (keys.contains(entry.getValue())) {
                        android.util.Pair<String, Object> pair =
                                new android.util.Pair<>(appInfo.metaData.getString(entry.getValue()), null);
                        proxyEntries.put(entry.getKey(), pair);
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the entries already added.
            Logger2.exception("ProxyManager", e, "parseTargetMetadata::failed");
        }
    }

    /**
     * Returns the cached object when one exists, else a fresh instance from the class's
     * no-argument constructor; nothing is stored here, and any failure is logged and yields null.
     */
    @SuppressWarnings("unchecked")
    private <T> T obtainProxyTarget(String name) {
        android.util.Pair<String, Object> pair = proxyEntries.get(name);
        if (pair != null) {
            try {
                if (pair.second != null) {
                    return (T) pair.second;
                } else {
                    String className = pair.first;
                    return (T) getClass().getClassLoader().loadClass(className).newInstance();
                }
            } catch (Exception e) {
                Logger2.exception("ProxyManager", e, "obtainProxyTarget::failed");
            }
        }
        return null;
    }

    /**
     * Synchronized so concurrent first calls for a key build only one proxy. Names without an
     * interface mapping below, such as Proxy_KNB, always yield null.
     */
    @SuppressWarnings("unchecked")
    private synchronized <T> T getProxyOrNull(String name) {
        T proxy = null;
        ensureInitialized();
        Class<?> proxyClass = null;
        if ("Proxy_MediaEditor".equals(name)) {
            proxyClass = com.sankuai.xm.integration.mediaeditor.IMediaEditor.class;
        } else if ("Proxy_ImageLoader".equals(name)) {
            proxyClass = com.sankuai.xm.integration.imageloader.IImageLoader.class;
        } else if ("Proxy_Map".equals(name)) {
            proxyClass = com.sankuai.xm.integration.map.IMap.class;
        } else if ("Proxy_Speech".equals(name)) {
            proxyClass = com.sankuai.xm.integration.speech.SpeechProxy.class;
        } else if ("Proxy_Crypto".equals(name)) {
            proxyClass = com.sankuai.xm.integration.crypto.CryptoCodec.class;
        } else if ("Proxy_Media_Picker".equals(name)) {
            proxyClass = com.sankuai.xm.integration.mediapicker.IMediaPicker.class;
        } else if ("Proxy_MediaEditor".equals(name)) {
            proxyClass = com.sankuai.xm.integration.mediaeditor.IMediaEditor.class;
        } else if ("Proxy_Media_Previewer".equals(name)) {
            proxyClass = com.sankuai.xm.integration.mediapreviewer.IMediaPreviewer.class;
        } else if ("Proxy_Second_Page".equals(name)) {
            proxyClass = com.sankuai.xm.integration.secondpage.SecondPageProxy.class;
        }

        if (proxyClass != null) {
            android.util.Pair<String, Object> pair = proxyEntries.get(name);
            if (pair != null) {
                if (pair.second != null) {
                    // Later calls return the proxy cached by the first successful build.
                    proxy = (T) pair.second;
                } else {
                    Object target = obtainProxyTarget(name);
                    if (target != null) {
                        ProxyInvocationHandler<Object> handler = new ProxyInvocationHandler<>();
                        handler.setTarget(target);
                        try {
                            proxy = (T) Proxy.newProxyInstance(
                                    proxyClass.getClassLoader(), new Class[]{proxyClass}, handler);
                            // Replaces the entry but keeps the class name, so the cached proxy is
                            // reused from then on.
                            proxyEntries.put(name,
                                    android.util.Pair.create(pair.first, proxy));
                        } catch (Exception e) {
                            Logger2.exception("ProxyManager", e, "getProxyOrNull::failed");
                        }
                    }
                }
            }
        }
        return proxy;
    }

    /**
     * Returns null when the name is unmapped, the manifest names no class, or loading or
     * construction failed.
     */
    @Nullable
    public static <T> T getProxy(String name) {
        return getInstance().getProxyOrNull(name);
    }

    private static ProxyManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Attaches the context of params, then reads the manifest meta-data and preloads the KNB proxy.
     */
    public static void init(InitParams params) {
        // Runs both init steps in order on the caller's thread, as an alternative to the
        // InitModule callbacks.
        getInstance().attachContext(params);
        getInstance().preloadProxies(params);
    }

    protected void attachContext(InitParams params) {
        // Keeps the application context, which lives as long as this singleton, rather than
        // whatever context params carry.
        context = params.context.getApplicationContext();
    }

    protected void preloadProxies(InitParams params) {
        initProxies();
        // Loads and constructs the KNB implementation once during init; the instance is not kept,
        // because obtainProxyTarget stores nothing.
        obtainProxyTarget("Proxy_KNB");
    }

    @Override
    public String getName() {
        return "ProxyManager";
    }
}
