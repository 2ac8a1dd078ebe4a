package com.dianping.base.push.pushservice;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.http.impl.RequestExecutor;

import java.io.ByteArrayInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts message status reports to the push server, one at a time in the background.
 */
public class StatisticsReporter {
    private static StatisticsReporter instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized StatisticsReporter getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    public void send(final String report) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new RequestExecutor().execSync(new Request.Builder().url(PushService.server() + "/api/push/report").method("POST")
                        .addHeaders("Content-Type", "application/json")
                        .input(new ByteArrayInputStream(report.getBytes())).build());
            }
        });
    }
}
