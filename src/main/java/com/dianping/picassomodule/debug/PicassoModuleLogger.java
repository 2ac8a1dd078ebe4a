/*
 * Streams debug models as JSON to a remote TCP listener for inspection. setArguments queues a
 * connect, and log queues a write. Both run on the same single-thread executor, so a write queued
 * after setArguments sees the socket it opened. isStarted gates log on the caller's thread, while
 * the socket itself is only checked inside the queued tasks. close and prettyJsonString run
 * directly on the calling thread.
 */
package com.dianping.picassomodule.debug;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that sends debug models over one TCP socket. Connecting and writing run one at a time,
 * in order, on a single background thread, so setArguments and log return without waiting on the network.
 */
public class PicassoModuleLogger {

    private String serverIp;

    private int port;

    private volatile Socket socket;

    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private volatile boolean isStarted = false;

    private PicassoModuleLogger() {
    }

    /**
     * The holder class creates the instance when getInstance first loads it.
     */
    private static class Inner {
        private static PicassoModuleLogger sInstance = new PicassoModuleLogger();
    }

    public static PicassoModuleLogger getInstance() {
        return Inner.sInstance;
    }


    public void setArguments(final String serverIp, final int port) {
        this.serverIp = serverIp;
        this.port = port;

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Drops any earlier connection before opening one to the new address.
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                        socket = null;
                    }
                    socket = new Socket(serverIp, port);
                    // Set only after a successful connect; a failed connect leaves the flag at its
                    // previous value.
                    isStarted = true;
                } catch (IOException e) {
                    socket = null;
                    Log.d("PicassoModuleLogger", "socket 初始化失败 serverIp: " + serverIp + " port: " + port);
                    e.printStackTrace();
                }
            }
        });
    }

    public void log(final PMDebugModel model) {
        // Until a first connect succeeds, models are dropped without queueing a task.
        if (!isStarted) {
            return;
        }
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Catches a failed connect or a close() that ran before this queued write.
                if (socket == null || socket.isClosed()) {
                    return;
                }

                Gson gson = new Gson();
                String jsonString = gson.toJson(model);

                // 长度前缀 + "#" + JSON 内容
                String msg = jsonString.getBytes().length + "#" + jsonString;
                try {
                    DataOutputStream ds = new DataOutputStream(socket.getOutputStream());

                    ds.write(msg.getBytes());
                    ds.flush();
                } catch (IOException e) {
                    Log.d("PicassoModuleLogger", "数据传输失败 " + msg);
                    e.printStackTrace();
                }

            }
        });

    }

    public void close() {
        // Later log calls return at once, and writes already queued stop at the closed-socket
        // check.
        isStarted = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The input must parse as JSON; it is re-serialized with indentation.
     */
    public static String prettyJsonString(String jsonString) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(jsonString);
        return gson.toJson(je);
    }

}
