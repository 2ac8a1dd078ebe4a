/*
 * Creates network clients by type: 2 loads the shark client by reflection, and any other type gets
 * a client whose calls are HttpCall objects. Loading the shark class through Class.forName lets
 * this code compile and run when that library is absent.
 */
package com.sankuai.xm.network;

import android.content.Context;

import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkClientFactory;
import com.sankuai.xm.network.net.config.NetworkConfig;
import com.sankuai.xm.network.net.http.HttpCall;

/**
 * Type 1: HTTP through HttpCall and HttpHelper; type 2: the shark client, loaded by name when
 * the shark library is part of the build (else null).
 */
public class DefaultNetworkFactory implements NetworkClientFactory {
    @Override
    public NetworkClient create(int type) {
        if (type == 2) {
            try {
                return (NetworkClient) Class.forName("com.sankuai.xm.network.net.shark.SharkClient").newInstance();
            } catch (Exception e) {
                NetworkLog.error("DefaultNetworkFactory::create shark client unavailable, " + e);
                return null;
            }
        }
        return new HttpNetworkClient();
    }

    static class HttpNetworkClient extends NetworkClient {
        @Override
        public NetworkCall buildInterceptor(NetResponse request) {
            return new HttpCall(this, request);
        }

        /**
         * Only positive timeouts from the config replace the inherited values; zero or a negative
         * number keeps them.
         */
        @Override
        public void init(Context context, NetworkConfig networkConfig) {
            if (networkConfig.connectTimeout > 0) {
                connectTimeout = networkConfig.connectTimeout;
            }
            if (networkConfig.readTimeout > 0) {
                readTimeout = networkConfig.readTimeout;
            }
        }
    }
}
