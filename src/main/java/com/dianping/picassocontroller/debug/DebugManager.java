/*
 * Holds one lazily opened web socket to the debug server and republishes each JSON message it
 * receives through a PublishSubject. sendMessage opens the socket on demand. The listener
 * callbacks feed events and clear the socket on failure or close, so the next send reconnects.
 * Subscribers only see messages that arrive after they subscribe.
 */
package com.dianping.picassocontroller.debug;

import android.text.TextUtils;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * The client of a debug session: a web socket to the debug server (DebugConfig.debugServerUrl).
 * The server's messages are the session's events; those naming a layout file
 * ({layoutFileName, projectName, content}) are the files the developer changed.
 */
public class DebugManager {
    private static final DebugManager instance = new DebugManager();
    /**
     * A PublishSubject replays nothing; file-change subscribers filter this same stream.
     */
    private final PublishSubject<JSONObject> events = PublishSubject.create();
    private WebSocket socket;

    public static DebugManager getInstance() {
        return instance;
    }

    public Observable<JSONObject> getDebugEvents() {
        return events.asObservable();
    }

    public Observable<JSONObject> getFileChangeObservable() {
        return events.filter(new Func1<JSONObject, Boolean>() {
            @Override
            public Boolean call(JSONObject event) {
                // optString gives "" for a missing key, so events without a layout file name are
                // dropped.
                return !TextUtils.isEmpty(event.optString("layoutFileName"));
            }
        });
    }

    /** Sends {type, code, sessionId} to the server, opening the session first. */
    public void sendMessage(String type, int code) {
        WebSocket webSocket = connect();
        // A null socket means no server url is set, and the message is dropped.
        if (webSocket != null) {
            try {
                webSocket.send(new JSONObject().put("type", type).put("code", code)
                        .put("sessionId", DebugConfig.debugSessionId).toString());
            } catch (Exception e) {
                DebugReporter.getInstance().report(e.getMessage(), 0);
            }
        }
    }

    private synchronized WebSocket connect() {
        if (socket == null && !TextUtils.isEmpty(DebugConfig.debugServerUrl)) {
            // Only the leading http is replaced, so http becomes ws and https becomes wss.
            String url = DebugConfig.debugServerUrl.replaceFirst("^http", "ws");
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    try {
                        // Text that is not a JSON object is reported as a warning and not emitted.
                        events.onNext(new JSONObject(text));
                    } catch (Exception e) {
                        DebugReporter.getInstance().report("not a debug event: " + text, 1);
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                    DebugReporter.getInstance().report("debug server: " + t.getMessage(), 0);
                    closed(webSocket);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    closed(webSocket);
                }
            });
        }
        return socket;
    }

    private synchronized void closed(WebSocket webSocket) {
        // Only the current socket is cleared, so a late callback from an older socket cannot drop
        // a newer connection.
        if (socket == webSocket) {
            socket = null;
        }
    }
}
