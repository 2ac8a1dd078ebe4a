/*
 * Formats log text in two ways. LogLine frames a body between repeated tag markers for plain-text
 * output. TimedLogEntry pairs some content with the time it was created and renders both as a
 * two-key JSON object.
 */
package com.meituan.android.common.locate.log.model;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LogLine {
    String tag;
    String body;
    String extra;

    public LogLine(String tag, String body, String extra) {
        this.tag = tag;
        this.body = body;
        this.extra = extra;
    }

    /**
     * For tag "A", body "b" and extra "x" the result is "#A#b#A#x\n". An empty or null extra adds
     * nothing, and a newline always ends the line.
     */
    public String toLogString() {
        StringBuilder sb = new StringBuilder();
        sb.append("#" + tag + "#").append(body).append("#" + tag + "#");
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        sb.append('\n');

        return sb.toString();
    }

    public static class TimedLogEntry {
        String time;
        String content;

        /**
         * If formatting the timestamp throws, time stays null and toJson then leaves out the
         * "Time" key.
         */
        public TimedLogEntry(String content) {
            String timeStamp = null;
            try {
                timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date());
            } catch (Throwable ignored) {
            }
            this.time = timeStamp;
            this.content = content;
        }

        /**
         * Never returns null; on a JSON error it returns whatever keys were added before the
         * failure.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("Time", time);
                jsonObject.putOpt("Content", content);
            } catch (JSONException e) {
                LogUtils.log(e);
            }
            return jsonObject.toString();
        }

    }
}
