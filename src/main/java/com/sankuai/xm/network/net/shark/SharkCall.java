/*
 * Runs one blocking request through the Shark network service: execute fills in missing timeouts
 * from the owning client, converts the NetResponse request into a Shark Request with toRequest,
 * calls execSync, and converts the Shark Response2 back into a NetworkResponse. The call keeps the
 * client, service and request it was built with, and it changes that request's timeouts in place.
 * Both conversions are static and hold no state of their own.
 */
package com.sankuai.xm.network.net.shark;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.sankuai.xm.network.NetworkLogger;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkResponse;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class SharkCall implements NetworkCall {
    private NetworkClient mConfig;
    private NVDefaultNetworkService mNetworkService;
    private NetResponse mRequest;

    public SharkCall(NetworkClient config, NVDefaultNetworkService networkService, NetResponse request) {
        this.mConfig = config;
        this.mNetworkService = networkService;
        this.mRequest = request;
    }

    @Override
    public NetworkResponse execute() {

        NetworkLogger.log("SharkCall::executeSync mNetworkService is null ? " + (mNetworkService == null) + " url " + mRequest.getUrl());
        // A read or connect timeout of zero or below counts as unset, so a request read timeout of
        // 0 under a client read timeout of 15000 becomes 15000 before the conversion.
        if (mRequest.getReadTimeout() <= 0) {
            mRequest.setReadTimeout(mConfig.getReadTimeout());
        }
        if (mRequest.getConnectTimeout() <= 0) {
            mRequest.setConnectTimeout(mConfig.getConnectTimeout());
        }
        Request request = toRequest(mRequest);
        // Blocks on the service's synchronous call until a Response2 comes back.
        Response2 response2 = mNetworkService.execSync(request);
        return toNetworkResponse(response2);
    }

    @Override
    public boolean isCanceled() {
        // Calls cannot be canceled, so this always reports false.
        return false;
    }

    /**
     * A status code outside 0 to 3 matches no case, so null is returned. Only the read timeout,
     * cast to int, reaches the Shark request; the connect timeout is not passed on.
     */
    protected static Request toRequest(NetResponse req) {
        Request request = null;

        ByteArrayInputStream input = null;
        Request.Builder builder = new Request.Builder();

        HashMap<String, String> headers = new HashMap<>();

        if (req.getHeaders() != null) {
            headers.putAll(req.getHeaders());
        }

        // Caller headers are copied first, so these two always replace any caller values, while
        // Connection below is only a default that a caller's own Connection header keeps.
        headers.put("Accept-Charset", "UTF-8");
        headers.put("Content-Type", "application/json");

        if (!headers.containsKey("Connection")) {
            headers.put("Connection", "Keep-Alive");
        }

        // 0:GET 1:POST 2:PUT 3:DELETE
        switch (req.getStatusCode()) {
            case 0:
                request = new Request.Builder().url(req.getUrl()).headers(headers).method("GET")
                        .timeout((int) req.getReadTimeout()).build();
                break;
            case 1:
                // With a body the request gets a Content-Length header and an input stream of the
                // body's bytes; without one it has neither.
                if (req.getBody() != null) {
                    headers.put("Content-Length",
                            "" + req.getBody().toString().getBytes().length);
                    input = new ByteArrayInputStream(req.getBody().getBytes());
                }
                request = builder.url(req.getUrl()).headers(headers).input(input).method("POST")
                        .timeout((int) req.getReadTimeout()).build();
                break;
            case 2:
                if (req.getBody() != null) {
                    headers.put("Content-Length",
                            "" + req.getBody().toString().getBytes().length);
                    input = new ByteArrayInputStream(req.getBody().getBytes());
                }
                request = builder.headers(headers).input(input).url(req.getUrl()).method("PUT")
                        .timeout((int) req.getReadTimeout()).build();
                break;
            case 3:
                request = builder.url(req.getUrl()).headers(headers).method("DELETE")
                        .timeout((int) req.getReadTimeout()).build();
                break;
        }

        return request;
    }

    protected static NetworkResponse toNetworkResponse(Response2 resp) {

        // A null result becomes an empty body and a null error an empty string, so neither field
        // is left null.
        NetworkResponse response = new NetworkResponse();
        response.setStatusCode(resp.statusCode());
        response.setHeaders(resp.headers());
        response.setBody(resp.result() != null ? new String(resp.result()) : "");
        response.setError(resp.error() != null ? resp.error().toString() : "");
        return response;
    }
}
