/*
 * Bridges a JS "feedback" call to FeedbackSender. On the host's UI thread it reads an action code,
 * a feedback string, a list of third-party URLs and an optional string map of extras, then sends
 * them and completes with an empty object. The host is cast to VCHost without a check.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldedor.ad.feedback.FeedbackSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@PCSBModule(name = "moduleMidasFeedback", enabled = true)
public class PMMidasFeedbackModule {

    @PCSBMethod
    public void feedback(final HostContext host, final JSONObject args, final JsCallback callback) {
        final VCHost vc = (VCHost)host;
        vc.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A missing "act" gives 0 and a missing "feedback" gives an empty string.
                int act = args.optInt("act");
                String feedback = args.optString("feedback");
                JSONArray thirdURLs = args.optJSONArray("thirdURLs");
                List<String> thirdURLsList = new ArrayList<String>();
                // Without "thirdURLs" the list is passed empty, not null.
                if (thirdURLs != null) {
                    for (int i = 0; i < thirdURLs.length(); i++) {
                        thirdURLsList.add(thirdURLs.optString(i));
                    }
                }
                Map<String, String> extras = null;
                if (args.optJSONObject("extra") != null) {
                    // Gson reads the "extra" object as a String-to-String map. Without it, extras
                    // stays null.
                    extras = new Gson().fromJson(args.optJSONObject("extra").toString(), new TypeToken<Map<String, String>>() {
                    }.getType());
                }
                FeedbackSender feedbackSender = new FeedbackSender(host.getContext());
                feedbackSender.send(feedback, act, thirdURLsList, extras);
                // Completion is reported as soon as send returns, and the callback has no failure
                // path.
                callback.sendComplete(new JSONObject());
            }
        });

    }
}
