package com.soldedor.ad.feedback;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.android.jarvis.JarvisExecutors;
import com.soldedor.ad.network.AdRequest;
import com.soldedor.ad.network.HttpClient;
import com.soldedor.ad.network.MidasHttpClient;
import com.soldedor.ad.util.AdConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Reports what the user did with an ad (act) to the ad log server and pings the third-party
 * tracking urls, off the calling thread. Nothing is sent while AdConfig.analyticsEnabled is off.
 */
public class FeedbackSender {

    /** The ad log server; a setting, so a test or build can point it elsewhere. */
    public static String host = "https://ad.api.example";

    private static final ExecutorService executor = JarvisExecutors.newSingleThreadExecutor("midas-feedback");

    private final HttpClient client;

    public FeedbackSender(Context context) {
        client = new MidasHttpClient(context);
    }

    public void send(String feedback, int act, List<String> thirdURLs, Map<String, String> extras) {
        if (!AdConfig.analyticsEnabled) {
            return;
        }
        executor.execute(() -> {
            post(feedback, act, extras);
            ping(thirdURLs, feedback);
        });
    }

    public void sendFeedback(List<String> feedbacks, int type, List<String> callbackURLs, Map<String, String> extras) {
        if (!AdConfig.analyticsEnabled) {
            return;
        }
        executor.execute(() -> {
            if (feedbacks != null) {
                for (String feedback : feedbacks) {
                    post(feedback, type, extras);
                }
            }
            ping(callbackURLs, null);
        });
    }

    private void post(String feedback, int act, Map<String, String> extras) {
        if (TextUtils.isEmpty(feedback)) {
            return;
        }
        Uri.Builder form = new Uri.Builder().appendQueryParameter("feedback", feedback)
                .appendQueryParameter("act", String.valueOf(act));
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                form.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        client.execute(new AdRequest(host + "/feedback", null, form.build().getEncodedQuery(),
                "application/x-www-form-urlencoded"), feedback);
    }

    private void ping(List<String> urls, String feedback) {
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    client.execute(new AdRequest(url, null, null, null), feedback);
                }
            }
        }
    }
}
