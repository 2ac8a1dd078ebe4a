package com.meituan.android.common.horn;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Horn, the remote config switchboard: a config is a JSON text fetched by key from the Horn server
 * ({@link #server}/horn/&lt;key&gt;?params) and kept in a local cache. Each registered callback gets
 * the fetched config, or the cached one when the server can't be reached.
 */
public class HornManager {
    /** The Horn server. */
    public static volatile String server = "https://horn.example";
    private static volatile SharedPreferences cache;
    private static Context owner;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized void init(Context context) {
        Context app = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        if (app != null && app != owner) {
            owner = app;
            cache = app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE);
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
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content = fetch(key, params);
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

    private static String fetch(String key, Map<String, Object> params) {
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
