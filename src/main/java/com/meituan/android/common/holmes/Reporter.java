package com.meituan.android.common.holmes;

import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.util.GsonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends Holmes results to the Holmes server (POST /holmes/report, a JSON array of Data). */
public class Reporter {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void report(Data data) {
        if (data != null) {
            report(Collections.singletonList(data));
        }
    }

    public static void report(final List<Data> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        final String json = GsonUtil.getGson().toJson(dataList);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(Holmes.server + "/holmes/report").openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(json.getBytes("UTF-8"));
                    }
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception ignored) {
                    // the report is lost; Holmes asks again with its next config
                }
            }
        });
    }

    /** A plain text result under the task id (code). */
    public static void reportText(String code, String text) {
        Data data = new Data(code, "text");
        data.setText(text);
        report(data);
    }

    public static void reportException(Throwable e) {
        Data data = new Data("-1", "exception");
        data.addError(e);
        report(data);
    }
}
