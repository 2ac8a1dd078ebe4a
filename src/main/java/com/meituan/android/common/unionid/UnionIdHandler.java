/*
 * Gets the union id for this device through a singleton tied to the application context. It first
 * reads the id stored in its preferences. When none is stored, it requests the id over HTTP from
 * the configured server, passing the device uuid. Each call runs on its own new thread and the
 * callback receives the result there. A fetched non-empty id is saved, so later calls answer from
 * local storage.
 */
package com.meituan.android.common.unionid;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The union id: the device's id across apps, handed out by the one-id server for this device's
 * uuid and kept locally once had.
 */
public class UnionIdHandler {
    /** The one-id server. */
    public static volatile String server = "https://oneid.example";
    private static UnionIdHandler instance;
    private final Context context;
    private final SharedPreferences preferences;

    private UnionIdHandler(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("unionid", Context.MODE_PRIVATE);
    }

    public static synchronized UnionIdHandler getSingleInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the singleton, so the preferences read follow
        // the current context.
        if (instance == null || instance.context != app) {
            instance = new UnionIdHandler(app);
        }
        return instance;
    }

    public String getUnionIdFromLocal() {
        return preferences.getString("unionId", "");
    }

    /** Answers on a worker thread: the local id, else the one fetched from the server. */
    public void getUnionId(final IUnionIdCallback callback) {
        // Starts a new named thread for each call, so the network request never blocks the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String unionId = getUnionIdFromLocal();
                if (TextUtils.isEmpty(unionId)) {
                    unionId = fetch();
                    if (!TextUtils.isEmpty(unionId)) {
                        // Only a non-empty id is stored, so after a failed fetch the next call
                        // tries the server again.
                        preferences.edit().putString("unionId", unionId).apply();
                    }
                }
                if (callback != null) {
                    // The callback runs on the worker thread and gets an empty string, never null,
                    // when no id was obtained.
                    callback.onCall(unionId == null ? "" : unionId);
                }
            }
        }, "unionid").start();
    }

    private String fetch() {
        try {
            // appendEncodedPath adds api/unionid below the server path, and the uuid is encoded as
            // a query parameter.
            String url = Uri.parse(server).buildUpon().appendEncodedPath("api/unionid")
                    .appendQueryParameter("uuid", GetUUID.getInstance().getUUID(context)).build().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                if (conn.getResponseCode() != 200) {
                    // Any status other than 200 counts as no id.
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // With null as the default, optString yields null when the JSON has no unionId
                    // field. Malformed JSON throws and is turned into null by the catch below.
                    return new JSONObject(out.toString("UTF-8")).optString("unionId", null);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
