/*
 * exec builds a network request with toNetworkRequest, records it in running under the API
 * request, and lets the network service call back into deliver. deliver drops that record,
 * converts the answer with toResponse and picks the handler method by whether the response carries
 * a message. execSync takes the same build and conversion path on the calling thread without
 * touching running. abort looks the network request up in running, so it only reaches a request
 * sent through exec that hasn't been delivered yet.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiConfigProvider;
import com.dianping.dataservice.mapi.MApiConfigHolder;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.model.SimpleMsg;
import com.dianping.monitor.impl.MonitorConfig;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends API requests over the network service: the default headers of {@link MApiConfigHolder}
 * come first, then the request's own. A 2xx answer is decoded with the request's decoder; any
 * other answer fails with the message the server archived (title, content, flag, data), or a
 * plain network message.
 */
public class DefaultMApiService implements MApiService {
    private final NVDefaultNetworkService network;
    private final MonitorConfig monitor;
    /**
     * Keyed by the API request object, so sending the same object twice before the first ends
     * overwrites the first entry; a ConcurrentHashMap lets exec, deliver and abort use it from
     * different threads.
     */
    private final Map<MapiRequest, Request> running = new ConcurrentHashMap<>();

    public DefaultMApiService(Context context) {
        network = new NVDefaultNetworkService.Builder(context).build();
        monitor = new MonitorConfig(context, 1) {
            @Override
            protected String getUnionid() {
                return "";
            }
        };
    }

    /**
     * Last look at the network request before it is sent; returns it unchanged.
     */
    protected Request transferRequest(Request origin) {
        return origin;
    }

    public MonitorConfig getMonitor() {
        return monitor;
    }

    private Request toNetworkRequest(MapiRequest request) {
        Request.Builder b = new Request.Builder().url(request.url()).method(request.method())
                .input(request.input()).timeout(request.timeout());
        // The provider is read on each call, so one set later applies to later requests; with none
        // set, only the request's own headers are sent.
        MApiConfigProvider provider = MApiConfigHolder.get();
        if (provider != null) {
            if (provider.getDefaultHeaders() != null) {
                for (NameValuePair h : provider.getDefaultHeaders()) {
                    b.addHeaders(h.getName(), h.getValue());
                }
            }
            String extra = provider.getExtraInfo();
            if (extra != null && extra.length() > 0) {
                b.addHeaders("pragma-extra", extra);
            }
        }
        List<NameValuePair> headers = request.headers();
        if (headers != null) {
            for (NameValuePair h : headers) {
                b.addHeaders(h.getName(), h.getValue());
            }
        }
        Request built = b.build();
        // Only a BasicMApiRequest can carry a RequestProcessor; its result replaces the built
        // request, headers included.
        if (request instanceof BasicMApiRequest && ((BasicMApiRequest) request).getRequestProcessor() != null) {
            built = ((BasicMApiRequest) request).getRequestProcessor().processRequest(built);
        }
        // transferRequest runs last, on the processor's output, so a subclass override sees the
        // final request.
        return transferRequest(built);
    }

    @Override
    public void exec(final MapiRequest request, final RequestHandler handler) {
        // Built on the caller's thread before sending, so later header or provider changes don't
        // affect this request.
        Request networkRequest = toNetworkRequest(request);
        // Recorded before sending so abort can find it while the request is in flight.
        running.put(request, networkRequest);
        network.exec(networkRequest, new com.dianping.nvnetwork.RequestHandler() {
            @Override
            public void onRequestFinish(Request req, Response2 response) {
                // Both callbacks go through deliver; success or failure for the handler is decided
                // from the converted response, not from which network callback fired.
                deliver(request, handler, response);
            }

            @Override
            public void onRequestFailed(Request req, Response2 response) {
                deliver(request, handler, response);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(MapiRequest request, RequestHandler handler, Response2 response) {
        // Removed first, so a later abort for this request finds nothing and does nothing.
        running.remove(request);
        MApiResponse r = toResponse(request, response);
        // With a null handler the entry is still cleared and the answer converted, but no one is
        // told.
        if (handler == null) {
            return;
        }
        // No message means success; toResponse sets one for non-2xx answers and for 2xx bodies
        // that fail to decode.
        if (r.message() == null) {
            handler.onRequestFinish(request, r);
        } else {
            handler.onRequestFailed(request, r);
        }
    }

    @Override
    public MApiResponse execSync(MapiRequest request) {
        // Runs on the calling thread and makes no running entry, so abort can't reach it.
        return toResponse(request, network.execSync(toNetworkRequest(request)));
    }

    @Override
    public void abort(MapiRequest request, RequestHandler handler, boolean mayInterruptIfRunning) {
        // An unknown or already delivered request gives null, and nothing is aborted.
        Request networkRequest = running.remove(request);
        if (networkRequest != null) {
            network.abort(networkRequest);
        }
    }

    private MApiResponse toResponse(MapiRequest request, Response2 response) {
        // Header map entries become name-value pairs; a null map gives an empty list, never null.
        List<NameValuePair> headers = new ArrayList<>();
        if (response.headers() != null) {
            for (Map.Entry<String, String> h : response.headers().entrySet()) {
                headers.add(new BasicNameValuePair(h.getKey(), h.getValue()));
            }
        }
        byte[] raw = response.result();
        // One timestamp for the conversion; isCache is false in every branch, since these answers
        // come from the network.
        long now = System.currentTimeMillis();
        if (response.isSuccess()) {
            try {
                // gzip bodies are inflated first; the request's decoder is used when it is an
                // MApiRequest with one, else the body is read as a DPObject.
                byte[] data = MApiDecoder.unpack(raw);
                DecodingFactory decoder = request instanceof MApiRequest ? ((MApiRequest) request).decoder() : null;
                Object result = decoder != null ? new Unarchiver(data).readObject(decoder) : new Unarchiver(data).readDPObject();
                return new DefaultMapiResponse(response.statusCode(), result, headers, raw, null, false, now);
            } catch (Exception e) {
                // A 2xx answer whose body fails to unpack or decode becomes a failure with a fixed
                // message and the status code, keeping the raw bytes.
                return new DefaultMapiResponse(response.statusCode(), null, headers, raw,
                        new SimpleMsg("错误", "数据解析错误", 0, response.statusCode(), null), false, now);
            }
        }
        // Non-2xx answers keep the raw body and carry the message built by errorMessage.
        return new DefaultMapiResponse(response.statusCode(), null, headers, raw, errorMessage(response), false, now);
    }

    private static SimpleMsg errorMessage(Response2 response) {
        try {
            // Any unpack or decode error, or a body that isn't a DPObject, falls through to the
            // fixed network message below.
            Object o = MApiDecoder.decode(MApiDecoder.unpack(response.result()));
            if (o instanceof DPObject) {
                DPObject msg = (DPObject) o;
                // The answer's status code is passed alongside the archived fields.
                return new SimpleMsg(msg.getString("title"), msg.getString("content"), msg.getInt("flag"), response.statusCode(), msg.getString("data"));
            }
        } catch (Exception ignored) {
        }
        return new SimpleMsg("错误", "网络不给力哦", 0, response.statusCode(), null);
    }
}
