/*
 * Runs as a foreground intent service that fetches remote configuration. An intent whose "from"
 * extra is 1 carries a JSON string with a base url. The url is extended with the app hash and the
 * device UUID, then requested asynchronously with OkHttp. A response whose JSON has enabled set to
 * true is handed to the config manager. Every other outcome goes through reportError as a text
 * report: no url, bad JSON, network failure, a disabled response or a null response.
 */
package com.meituan.android.common.holmes.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.Reporter;
import com.meituan.uuid.GetUUID;
import com.sankuai.common.utils.ServiceForegroundHelper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HolmesIntentService extends IntentService {

    private static String SERVICE_NAME = "HolmesIntentService";

    public HolmesIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promoted to foreground as soon as the service is created, before any intent is handled.
        ServiceForegroundHelper.startForeground(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // Intents without a "from" extra read as -1 and fall to the default case, so only the
            // value 1 does any work.
            switch (intent.getIntExtra("from", -1)) {
                case 1:
                    String data = intent.getStringExtra("data");
                    try {
                        JSONObject obj = new JSONObject(data);
                        String url = obj.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            // Two path segments are appended in order, so a base path /cfg becomes
                            // /cfg/{appHash}/{uuid}.
                            Uri.Builder builder = Uri.parse(url).buildUpon();
                            url = builder.appendPath(Holmes.getAppHash())
                                    .appendPath(GetUUID.getInstance().getUUID(getApplicationContext()))
                                    .build().toString();
                            fetchConfig(url);
                        } else {
                            // An empty or absent url is reported together with the whole data
                            // string.
                            reportError(data, null);
                        }
                    } catch (JSONException e) {
                        reportError(data, e);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private void fetchConfig(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        // The callbacks run later on a client thread, not inside onHandleIntent.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                reportError(url, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response != null && response.body() != null) {
                    String responseBody = response.body().string();
                    try {
                        JSONObject o = new JSONObject(responseBody);
                        // optBoolean yields false when the key is missing, so a body without
                        // enabled is reported rather than applied.
                        if (o.optBoolean("enabled")) {
                            com.meituan.android.common.holmes.HolmesConfigManager.applyConfig(responseBody);
                        } else {
                            reportError(responseBody, null);
                        }
                    } catch (JSONException e) {
                        reportError(responseBody, e);
                    }
                } else {
                    reportError("response or response body is null", null);
                }
            }
        });
    }

    private void reportError(String content, Exception e) {
        StringBuilder builder = new StringBuilder();
        builder.append(content);
        if (e != null) {
            builder.append("-").append(e.getMessage());
        }
        // The text is the content followed by "-" and the exception message when there is one,
        // sent under the key "-1".
        Reporter.reportText("-1", builder.toString());
    }

}
