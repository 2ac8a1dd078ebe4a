/*
 * Holds one process-wide HttpEngine, built lazily, and creates calls from it. The engine is chosen
 * by a name saved in shared preferences. The name "system" gives SysHttpHelper. Any other name,
 * including the empty default, looks up the class named in the app's manifest meta-data under a
 * key taken from a string resource. It falls back to SysHttpHelper when no such class is found or
 * anything throws. Without init, appContext is null, the resource lookup throws, and the fallback
 * is used.
 */
package com.sankuai.xm.network.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.network.R;
import com.sankuai.xm.network.systemhttp.SysHttpHelper;

public class HttpEngineProvider {
    private static Context appContext = null;
    /**
     * Volatile so the unlocked read in getEngine sees an engine fully built by another thread.
     */
    private static volatile HttpEngine engine = null;
    public static void init( Context context )
    {
        if( context != null )
        {
            appContext = context.getApplicationContext();
        }
    }

    public static void setEngine(String engineName )
    {
        // The engine is persisted and rebuilt only when the name differs from the stored one, so
        // repeating the current name keeps the existing instance.
        boolean changed = !TextUtils.equals(getConfiguredEngineName(), engineName);
        if( changed )
        {
            saveEngineName(engineName);
            synchronized (HttpEngineProvider.class)
            {
                // Replaced under the same lock that getEngine takes for its first build.
                engine = createEngine(appContext,engineName);
            }
        }
    }

    public static HttpCall newCall( String url )
    {
        return getEngine().newCall( url );
    }
    public static HttpEngine getEngine()
    {
        // Double-checked: the lock is taken only while no engine exists yet, and the second check
        // stops two threads from both building one.
        if( engine == null )
        {
            synchronized (HttpEngineProvider.class)
            {
                if( engine == null )
                {
                    engine = createEngine(appContext,getConfiguredEngineName());
                }
            }
        }
        return engine;
    }

    private static HttpEngine createEngine( Context context, String engineName )
    {
        HttpEngine engine = null;
        try {
            if( TextUtils.equals(engineName,"system"))
            {
                engine = new SysHttpHelper();
            }
            else
            {
                // A meta-data class that is not an HttpEngine fails this cast, and the catch below
                // then falls back to SysHttpHelper.
                engine = (HttpEngine) instantiateFromMetaData( context, context.getString(R.string.xm_sdk_integration_http_engine) );
                if( engine == null )
                {
                    engine = new SysHttpHelper();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            engine = new SysHttpHelper();
        }

        return engine;
    }

    private static Object instantiateFromMetaData( Context context, String engineName )
    {
        if( TextUtils.isEmpty(engineName) || context == null )
        {
            return null;
        }

        Object ret = null;
        try {
            // 128 is PackageManager.GET_META_DATA, needed for metaData to be filled in.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if( applicationInfo.metaData == null )
            {
                return null;
            }
            // Only an exact key match is used; the first one found is created through its
            // no-argument constructor.
            for( String key: applicationInfo.metaData.keySet())
            {
                if( TextUtils.equals(engineName,key) )
                {
                    Class<?> clazz = Class.forName((String) applicationInfo.metaData.get(key));
                    ret = clazz == null ? null : clazz.newInstance();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return ret;

    }

    private static String getConfiguredEngineName()
    {
        // An unset value yields "", which is not "system" and so takes the meta-data path.
        return BaseManager.getPreferences().getString("http_engine_config", "");
    }

    private static void saveEngineName( String engineName )
    {
        BaseManager.commit(BaseManager.getPreferences().edit().putString("http_engine_config",engineName));
    }

}
