/*
 * Uploads one file by streaming its bytes as a POST body to the configured server, then reads back
 * a JSON reply and hands its "link" value to the callback. Each upload gets its own new thread.
 * HTTP errors, I/O errors and a missing "link" are all reported through onFailure on that thread.
 */
package com.meituan.android.common.moon.function.upload;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Uploads a file to the file store ({@link #server}, POST /moon/upload?name=) and answers its link. */
public class FileUploader {
    /** The file store. */
    public static volatile String server = "https://moon.example";

    /**
     * Both methods are called on the upload thread, not on the caller's thread.
     */
    public interface UploadCallback {
        void onSuccess(String link);

        void onFailure(String error);
    }

    /** Uploads on a worker thread; the callback is called there. */
    public static void upload(final String path, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // server is read when the upload starts, and the file name is URL-encoded into
                    // the name query parameter.
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/moon/upload?name="
                            + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // The declared length is the file size read at this point. If the file changes
                    // size before it is fully sent, the write fails and the error lands in
                    // onFailure.
                    conn.setFixedLengthStreamingMode(file.length());
                    try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // Any code other than 200, including other 2xx codes, counts as a failure.
                    if (conn.getResponseCode() != 200) {
                        callback.onFailure("upload failed: HTTP " + conn.getResponseCode());
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    // The body must be JSON with a string "link"; otherwise the JSONException
                    // reaches onFailure.
                    callback.onSuccess(new JSONObject(body.toString("UTF-8")).getString("link"));
                } catch (Exception e) {
                    callback.onFailure("upload failed: " + e);
                }
            }
        }, "FileUploader").start();
    }
}
