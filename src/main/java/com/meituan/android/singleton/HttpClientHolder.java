/*
 * Keeps four lazily built Apache-style HttpClients, each an OkApacheClient wrapped around a
 * different OkHttp client from OkHttpClientHolder. Each wrapper is created on its first request
 * and reused afterwards, and getClient selects one by a string key.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.apache.OkApacheClient;

import org.apache.http.client.HttpClient;

public class HttpClientHolder {
    private static final LazySingleton<HttpClient> analyserClient;
    private static final LazySingleton<HttpClient> okDefaultClient;
    private static final LazySingleton<HttpClient> plainClient;
    private static final LazySingleton<HttpClient> uuidClient;

    /**
     * Wraps the primary OkHttp client and is reached through getDefaultClient or a null key.
     */
    static class PlainClientSingleton extends LazySingleton<HttpClient> {
        @Override
        protected HttpClient create() {
            return buildPlainClient();
        }

        protected HttpClient buildPlainClient() {
            return new OkApacheClient(OkHttpClientHolder.getPrimaryClient());
        }
    }

    /**
     * Wraps the OkHttp client stored under "okdefault" and is reached through the "default" key.
     */
    static class OkDefaultClientSingleton extends LazySingleton<HttpClient> {
        @Override
        protected HttpClient create() {
            return buildOkDefaultClient();
        }

        protected HttpClient buildOkDefaultClient() {
            return new OkApacheClient(OkHttpClientHolder.getClientByKey("okdefault"));
        }
    }

    /**
     * Wraps the base OkHttp client and serves the "analyser" key.
     */
    static class AnalyserClientSingleton extends LazySingleton<HttpClient> {
        @Override
        protected HttpClient create() {
            return buildAnalyserClient();
        }

        protected HttpClient buildAnalyserClient() {
            return new OkApacheClient(OkHttpClientHolder.getBaseClient());
        }
    }

    /**
     * Wraps the intercepted OkHttp client and serves the "uuid" key.
     */
    static class UuidClientSingleton extends LazySingleton<HttpClient> {
        @Override
        protected HttpClient create() {
            return buildUuidClient();
        }

        protected HttpClient buildUuidClient() {
            return new OkApacheClient(OkHttpClientHolder.getInterceptedClient());
        }
    }

    static {
        plainClient = new PlainClientSingleton();
        okDefaultClient = new OkDefaultClientSingleton();
        analyserClient = new AnalyserClientSingleton();
        uuidClient = new UuidClientSingleton();
    }

    public static HttpClient getDefaultClient() {
        return plainClient.get();
    }

    /**
     * Keys are matched case-sensitively. Null gives the plain client, which is a different client
     * from the one under "default". Any other unlisted key throws IllegalArgumentException.
     */
    public static HttpClient getClient(String clientType) {
        if (clientType == null) {
            return getDefaultClient();
        }
        if (clientType.equals("default")) {
            return okDefaultClient.get();
        }
        if (clientType.equals("analyser")) {
            return analyserClient.get();
        }
        if (clientType.equals("uuid")) {
            return uuidClient.get();
        }
        throw new IllegalArgumentException("key:" + clientType + "not supported");
    }
}
