package com.meituan.android.common.horn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Horn, the remote config switchboard: a config is a JSON text fetched by key from the Horn server
 * ({@link #server}/horn/&lt;key&gt;?params) and kept in a local cache. Each registered callback gets
 * the fetched config, or the cached one when the server can't be reached; the configs are fetched
 * again each time the app comes back to the foreground.
 */
public class HornManager {
    /** The Horn server. */
    public static volatile String server = "https://horn.example";
    private static volatile SharedPreferences cache;
    private static Context owner;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final List<Object[]> registrations = new CopyOnWriteArrayList<>();

    public static synchronized void init(Context context) {
        Context app = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (app != null && app != owner) {
            owner = app;
            cache = app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
            if (app instanceof Application) {
                ((Application) app).registerActivityLifecycleCallbacks(new ForegroundCallbacks());
            }
        }
    }

    /** The cached config of the key, or null. */
    public static String accessCache(String key) {
        return cache == null ? null : cache.getString(key, null);
    }

    public static void register(String key, HornCallback callback) {
        register(key, callback, null);
    }

    public static void register(final String key, final HornCallback callback, final Map<String, Object> params) {
        if (key == null || callback == null) {
            return;
        }
        // a callback registered again for its key replaces its earlier registration
        for (Object[] registration : registrations) {
            if (registration[0].equals(key) && registration[1] == callback) {
                registrations.remove(registration);
            }
        }
        registrations.add(new Object[]{key, callback, params});
        fetch(key, callback, params);
    }

    private static void fetch(final String key, final HornCallback callback, final Map<String, Object> params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content = download(key, params);
                if (content != null) {
                    if (cache != null) {
                        cache.edit().putString(key, content).apply();
                    }
                    callback.onChanged(true, content);
                } else {
                    String cached = accessCache(key);
                    callback.onChanged(cached != null, cached);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void refresh() {
        for (Object[] registration : registrations) {
            fetch((String) registration[0], (HornCallback) registration[1], (Map<String, Object>) registration[2]);
        }
    }

    /** Fetches all registered configs again when the first Activity starts after the app was in the background. */
    private static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                refresh();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            started--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    private static String download(String key, Map<String, Object> params) {
        try {
            Uri.Builder builder = Uri.parse(server).buildUpon().appendPath("horn").appendPath(key);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                if (conn.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toString("UTF-8");
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
