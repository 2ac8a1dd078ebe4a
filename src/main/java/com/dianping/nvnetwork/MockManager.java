package com.dianping.nvnetwork;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dianping.nvnetwork.http.impl.RequestExecutor;

/**
 * Routes requests to a mock server: once enabled and registered at a mock server's register URL,
 * every request of {@link NVDefaultNetworkService} goes to that server's scheme and host, with the
 * original path and query.
 */
public class MockManager {
    private static final MockManager INSTANCE = new MockManager();

    private volatile boolean mockEnabled;
    private volatile String mockBase;

    public interface Callback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static MockManager getInstance() {
        return INSTANCE;
    }

    public void setMockEnabled(boolean enabled) {
        this.mockEnabled = enabled;
    }

    /**
     * GETs the register URL in the background; a 2xx answer makes its server the mock target.
     * The callback runs on the main thread.
     */
    public void register(final String url, final Callback callback) {
        new Thread("mock-register") {
            @Override
            public void run() {
                Response2 response = new RequestExecutor().execSync(Request.get(url));
                final boolean ok = response.isSuccess();
                if (ok) {
                    Uri uri = Uri.parse(url);
                    mockBase = uri.getScheme() + "://" + uri.getEncodedAuthority();
                }
                final String msg = response.error() != null ? String.valueOf(response.error()) : "status " + response.statusCode();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (ok) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(msg);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The URL a request should go to: unchanged unless mocking is on and registered.
     */
    String mockUrl(String url) {
        if (!mockEnabled || mockBase == null || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        String query = uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery();
        return mockBase + path + query;
    }
}
