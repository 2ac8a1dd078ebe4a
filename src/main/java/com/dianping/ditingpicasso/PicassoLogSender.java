/*
 * Wraps a FeedbackSender built from a context and forwards feedback strings, an event type,
 * callback URLs and extra parameters to it.
 */
package com.dianping.ditingpicasso;

import android.content.Context;

import com.soldedor.ad.feedback.FeedbackSender;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicassoLogSender {
    public FeedbackSender feedbackSender;
    private String host = "https://m.api.example";
    private String applogPath = "/mlog/applog.bin?";
    private String zlogPath = "/mlog/zlog.bin?";
    private String dataParam = "data=";


    public PicassoLogSender(Context context, HashMap localParams) {
        initFeedback(context, localParams);
    }

    private void initFeedback(final Context context, Map localParams) {
        // Each PicassoLogSender gets its own FeedbackSender. PicassoEventModel keeps only the
        // newest PicassoLogSender in a static field.
        feedbackSender = new FeedbackSender(context);
    }

    public void sendLog(List<String> fback, int type, List<String> callback, Map<String, String> mapHashMaping) {
        // Type 2 is sent for clicks and 3 for views by PicassoEventModel.
        feedbackSender.sendFeedback(fback, type, callback, mapHashMaping);
    }
}
