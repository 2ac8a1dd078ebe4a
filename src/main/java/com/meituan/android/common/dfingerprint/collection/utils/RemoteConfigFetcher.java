/*
 * Keeps one lazily created instance that downloads a server list from a fixed endpoint on a
 * background thread and publishes it through an atomic reference. refresh queues FetchTask when
 * nothing is cached or when forced; the task makes up to three attempts, each fetching the body,
 * Base64-decoding it, AES-decrypting it through MTGuard, parsing the JSON into ConfigResponse and
 * storing a non-empty data list as an unmodifiable list. getServerList returns null until the
 * first successful fetch and the last stored list after that; a failed fetch leaves any earlier
 * list in place.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class RemoteConfigFetcher {

    private static volatile RemoteConfigFetcher instance = null;

    private HttpClient httpClient;
    /**
     * Null means no list has been stored yet, which isCacheEmpty and refresh test for.
     */
    private AtomicReference<List<String>> serverList = new AtomicReference(null);
    /**
     * The static single-thread executor runs queued fetches one after another, never at the same
     * time.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * One FetchTask is reused for every fetch; this depends on the serial executor, because run
     * resets and updates the shared retryCount.
     */
    private Runnable fetchTask = new FetchTask();

    private static final String API_URL = "https://mobile.example/push/launch/v3/android";
    private static final String AES_KEY = "aesKey";
    private static final String AES_NAME = "AES";

    private RemoteConfigFetcher() {
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance even when called
     * from several threads.
     */
    public static RemoteConfigFetcher getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigFetcher.class) {
                if (instance == null) {
                    instance = new RemoteConfigFetcher();
                }
            }
        }

        return instance;
    }

    public List<String> getServerList() {
        return serverList.get();
    }

    /**
     * Returns immediately; a fetched list becomes visible later through getServerList.
     */
    public void refresh(boolean force) {
        if (isCacheEmpty() || force) {
            startFetch();
        }
    }

    void startFetch() {
        executor.execute(fetchTask);
    }

    public boolean isCacheEmpty() {
        return serverList.get() == null ? true : false;
    }

    class FetchTask implements Runnable {

        private int retryCount = 0;
        private static final int RETRY_LIMIT = 3;

        @Override
        public void run() {
            // Example: two failed attempts and then a success make three attempts; three failures
            // end the task with the cache untouched. A thrown exception leaves result false and
            // counts as a failed attempt.
            retryCount = 0;
            boolean result = false;
            while (!result && retryCount < RETRY_LIMIT) {
                ++retryCount;
                try {
                    result = fetchAndStore(API_URL);
                } catch (Throwable e) {
                    MTGuardLog.error(e);
                }
            }
        }

        byte[] fetchBytes(String url) throws IOException {
            byte[] bytes = null;

            try {
                if (httpClient == null) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 gives null, which fetchAndStore treats as a failed
                    // attempt.
                    if (HttpStatus.SC_OK != conn.getResponseCode()) {
                        conn.disconnect();
                        return null;
                    }

                    try {
                        bytes = readAll(conn.getInputStream());
                    } catch (Throwable e) {
                        MTGuardLog.error(e);
                        return null;
                    } finally {
                        // Always disconnect
                        conn.disconnect();
                    }
                } else {
                    HttpUriRequest request = new HttpGet(url);
                    HttpResponse resp = httpClient.execute(request);
                    if (HttpStatus.SC_OK != resp.getStatusLine().getStatusCode()) {
                        return null;
                    }
                    bytes = readAll(resp.getEntity().getContent());
                }

                // readAll returns an empty array on read errors, so mapping empty to null also
                // covers that case.
                if (bytes != null && bytes.length <= 0) {
                    bytes = null;
                }

                // 如果返回是OK, 即使Response Body是空的, 也需要把Null值返回去, 而不是在这里抛出异常.

            } catch (Throwable e) {
                MTGuardLog.error(e);
                bytes = null;
            }

            return bytes;
        }

        boolean fetchAndStore(String url) throws IOException {
            boolean ok = false;
            String response = null;
            byte[] bytes = fetchBytes(url);
            if (bytes == null) {
                return ok;
            }

            // decryptResponse returns "unknown" rather than null when decryption fails, which
            // passes the check below and is left for the JSON parse.
            response = decryptResponse(bytes);

            if (response == null || response.length() <= 0) {
                ok = false;
                return ok;
            }

            ConfigResponse alarmResponse = null;

            try {
                Gson gson = new Gson();
                alarmResponse = gson.fromJson(response, new TypeToken<ConfigResponse>() {
                }.getType());
            } catch (Throwable e) {
                MTGuardLog.error(e);
                alarmResponse = null;
            }

            // Only a non-empty data list replaces the cached one; an empty list counts as a
            // failure and leads to another attempt.
            if (alarmResponse != null && alarmResponse.data.size() > 0) {
                serverList.set(Collections.unmodifiableList(alarmResponse.data));
                ok = true;
            }

            return ok;
        }

        String decryptResponse(byte[] encrypted) {
            String decrypted = "unknown";

            // The body is read as Base64 text in the platform charset, decoded, then decrypted
            // with the bytes of AES_KEY.
            byte[] encryptData = Base64.decode(new String(encrypted, Charset.defaultCharset()), Base64.DEFAULT);
            byte[] decryptData = MTGuard.decryptAES(encryptData, AES_KEY.getBytes(), AES_NAME);

            if (decryptData != null) {
                decrypted = new String(decryptData, Charset.defaultCharset());
            }

            return decrypted;
        }
    }

    /**
     * Gson target for the decrypted JSON; only the "data" array of strings is read.
     */
    private static class ConfigResponse {
        @SerializedName("data")
        public List<String> data;
    }

    /**
     * Copies the stream in 4096-byte chunks; on any error it returns an empty array rather than
     * null.
     */
    private static byte[] readAll(InputStream is) {
        byte[] result = null;
        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int readed;
            while ((readed = is.read(buf)) != -1) {
                os.write(buf, 0, readed);
            }
            os.flush();
            result = os.toByteArray();
            os.close();
        } catch (Throwable e) {
            MTGuardLog.error(e);
            result = new byte[0];
        }

        return result;
    }

}
