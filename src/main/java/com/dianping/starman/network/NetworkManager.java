/*
 * Builds download requests through one shared instance: createRequest opens an HttpURLConnection
 * for the URL, sets the connect and read timeouts from StarmanConfig on it and wraps it in a
 * DownloadRequest. A malformed URL throws, and a non-HTTP URL fails the cast.
 */
package com.dianping.starman.network;

import com.dianping.starman.StarmanConfig;
import com.dianping.starman.action.DownloadRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * A GET of the URL with the configured timeouts.
     */
    public DownloadRequest createRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(StarmanConfig.getConnectTimeout());
        connection.setReadTimeout(StarmanConfig.getReadTimeout());
        return new DownloadRequest(connection);
    }
}
