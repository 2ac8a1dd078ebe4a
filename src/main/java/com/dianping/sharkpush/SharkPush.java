/*
 * Keeps one socket to the push host shared by every registration. register stores a handler under
 * a new id and either subscribes at once or starts a background connect. connect publishes the
 * socket, subscribes each distinct command, and reads lines until the stream ends, dispatching
 * each line to the handlers of its command. When the tunnel goes, handlers without resubscribe are
 * dropped with an error, and the rest stay for the next connect. socket and connecting are guarded
 * by the class lock, and handlers is a concurrent map.
 */
package com.dianping.sharkpush;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Push messages by command over one long-lived tunnel to the push host: the client sends a line
 * {"op":"sub"|"unsub","cmd":...} per command; the host sends {"cmd":...,"data":base64} for a
 * message and {"cmd":...,"errCode":...,"errMsg":...} for an error, one JSON object a line.
 */
public class SharkPush {
    private static final String TAG = "SharkPush";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Where the push host listens. */
    public static String host = "sharkpush.example";
    public static int port = 8443;

    /**
     * incrementAndGet starts at 0, so the first id is 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    /**
     * Several handlers may share a command. Both the reader thread and callers change this map.
     */
    private static final Map<Integer, SharkPushHandler> handlers = new ConcurrentHashMap<>();
    private static Socket socket;
    /**
     * This is true from prepare until connect finishes or fails, so a second thread is never
     * started meanwhile.
     */
    private static boolean connecting;

    public static int register(String command, boolean once, boolean resubscribe, SharkPushHandler.Callback callback) {
        if (TextUtils.isEmpty(command) || callback == null) {
            throw new IllegalArgumentException("a push command and a callback are needed");
        }
        SharkPushHandler handler = new SharkPushHandler(ids.incrementAndGet(), command, once, resubscribe, callback);
        handlers.put(handler.id, handler);
        // When the tunnel is not ready, the command is subscribed later by connect's loop over
        // commands().
        if (isReady()) {
            send("sub", command);
        } else {
            prepare();
        }
        return handler.id;
    }

    public static void unregister(int requestId) {
        SharkPushHandler handler = handlers.remove(requestId);
        // "unsub" is sent only when no other handler still uses the command. With two handlers on
        // "x", removing one sends nothing. An unknown id does nothing.
        if (handler != null && !subscribed(handler.command)) {
            send("unsub", handler.command);
        }
    }

    public static synchronized boolean isReady() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** Opens the tunnel in the background unless it is open or opening. */
    public static synchronized void prepare() {
        if (isReady() || connecting) {
            return;
        }
        // This is set under the lock before the thread starts, so two quick calls start only one
        // connect.
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }, "sharkpush").start();
    }

    private static void connect() {
        Socket s = new Socket();
        try {
            // The connect waits up to 10 seconds.
            s.connect(new InetSocketAddress(host, port), 10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            synchronized (SharkPush.class) {
                socket = s;
                connecting = false;
            }
            // Each distinct command is subscribed once, including those registered while the
            // connect was in progress.
            for (String command : commands()) {
                send("sub", command);
            }
            String line;
            // This blocks until the host closes the stream (null) or an IOException ends the loop.
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            Log.w(TAG, "push tunnel: " + e.getMessage());
        }
        synchronized (SharkPush.class) {
            connecting = false;
            // The socket is cleared only if it is still this connection's socket.
            if (socket == s) {
                socket = null;
            }
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        // Iterating over a snapshot allows handlers to be removed inside the loop. Handlers kept
        // here are subscribed again by the next connect.
        for (SharkPushHandler handler : new ArrayList<>(handlers.values())) {
            if (!handler.resubscribe) {
                handlers.remove(handler.id);
                handler.callback.onError(handler.command, -1, "push tunnel closed");
            }
        }
    }

    private static List<String> commands() {
        // Commands are listed in first-seen order with no repeats.
        List<String> commands = new ArrayList<>();
        for (SharkPushHandler handler : handlers.values()) {
            if (!commands.contains(handler.command)) {
                commands.add(handler.command);
            }
        }
        return commands;
    }

    private static boolean subscribed(String command) {
        return commands().contains(command);
    }

    private static void dispatch(String line) {
        try {
            JSONObject message = new JSONObject(line);
            String command = message.getString("cmd");
            // A message without "data" is an error for each handler of its command, with errCode
            // defaulting to -1. A bad base64 string throws IllegalArgumentException, which is
            // caught below.
            byte[] data = message.has("data") ? Base64.decode(message.getString("data"), Base64.DEFAULT) : null;
            for (SharkPushHandler handler : new ArrayList<>(handlers.values())) {
                if (!handler.command.equals(command)) {
                    continue;
                }
                if (data == null) {
                    handler.callback.onError(command, message.optInt("errCode", -1), message.optString("errMsg"));
                } else {
                    if (handler.once) {
                        // The handler is removed before its callback runs, so its one message is
                        // still delivered, and "unsub" goes out if it was the last handler.
                        unregister(handler.id);
                    }
                    handler.callback.onReceive(command, data);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            // Bad JSON, a missing "cmd" or bad base64 drops the whole line.
            Log.w(TAG, "bad push message: " + line);
        }
    }

    private static void send(String op, String command) {
        Socket s;
        synchronized (SharkPush.class) {
            s = socket;
        }
        // Without a socket the request is dropped. A dropped "sub" is sent again by the next
        // connect's loop.
        if (s == null) {
            return;
        }
        try {
            // Each request is one JSON object followed by a newline.
            String line = new JSONObject().put("op", op).put("cmd", command) + "\n";
            OutputStream out = s.getOutputStream();
            // Locking the stream keeps lines from callers and from the reader thread from
            // interleaving.
            synchronized (out) {
                out.write(line.getBytes(UTF8));
                out.flush();
            }
        } catch (JSONException | IOException e) {
            Log.w(TAG, "push tunnel: " + e.getMessage());
        }
    }
}
