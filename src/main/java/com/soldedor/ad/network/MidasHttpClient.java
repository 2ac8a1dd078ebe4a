/*
 * Sends ad requests synchronously through one OkHttpClient shared by all instances in a static
 * field and created by the first constructor call. Each AdRequest is turned into an OkHttp
 * Request: non-empty headers are copied, a User-Agent built from an installed package's version is
 * added when a Context exists, a POST body is set when present, and caching is turned off. Any
 * failure to build or send yields a null result instead of an exception.
 */
package com.soldedor.ad.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.soldedor.ad.network.model.AdResponse;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Iterator;

public class MidasHttpClient implements HttpClient {

    /**
     * Volatile so a client assigned by one thread is seen by others.
     */
    protected static volatile OkHttpClient httpClient;

    private Context context;

    private static String logTag = "MidasHttpClient";

    /**
     * With this constructor the context stays null, so no User-Agent header is added.
     */
    @Deprecated
    public MidasHttpClient() {
        initClient();
    }

    public MidasHttpClient(Context context) {

        this.context = context;
        initClient();
    }

    private void initClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
    }


    @Override
    public AdResponse execute(AdRequest adRequest, String feedbackData) {

        Response response;
        OkHttpResponse adResponse = null;
        if (null != adRequest) {
            Request request = buildRequest(adRequest);

            if (null != request) {
                try {
                    // Blocks the calling thread until the response arrives; the Response is then
                    // handed to the OkHttpResponse wrapper.
                    response = httpClient.newCall(request).execute();
                    adResponse = new OkHttpResponse(response);
                } catch (IOException ex) {
                    Log.e(logTag, ex.getMessage(), ex);
                }
            }
        }
        return adResponse;
    }

    private Request buildRequest(AdRequest adRequest) {

        // The tag attaches the AdRequest to the built Request so it can be read back from it
        // later.
        Request.Builder requestBuilder = new Request.Builder().tag(adRequest);
        try {
            if (null != adRequest.getHeaders()) {
                Iterator<String> iterator = adRequest.getHeaders().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Values that are null or whose toString is empty are skipped; header()
                    // replaces any earlier value with the same name.
                    if (adRequest.getHeaders().get(key) != null && !TextUtils.isEmpty(adRequest.getHeaders().get(key).toString())) {
                        requestBuilder.header(key, adRequest.getHeaders().get(key).toString());
                    }
                }
            }
            if (null != context) {
                boolean isMainApp = TextUtils.equals(context.getPackageName(), "com.sankuai.meituan");
                String userAgent;
                if (isMainApp) {
                    // getPackageInfo throws if the package is not installed, which is caught below
                    // and makes the whole build return null.
                    String verName = context.getPackageManager().getPackageInfo("com.sankuai.meituan", 16384).versionName;
                    userAgent = "calmeren/" + verName + "(Android;Android " + android.os.Build.VERSION.RELEASE + ";Scale/3.00)";
                } else {
                    String verName = context.getPackageManager().getPackageInfo("com.dianping.v1", 16384).versionName;
                    userAgent = "dianping/" + verName + "(Android;Android " + android.os.Build.VERSION.RELEASE + ";Scale/3.00)";
                }

                // Set after the copied headers, so it replaces any User-Agent supplied in the
                // AdRequest.
                requestBuilder.header("User-Agent", userAgent);
            }

            // An invalid URL throws here and is likewise caught, giving a null request.
            requestBuilder.url(adRequest.getUrl());
            // With an empty or null body no post() call is made, so the request is sent as a GET.
            if (!TextUtils.isEmpty(adRequest.getBody())) {
                requestBuilder.post(RequestBody.create(MediaType.parse(adRequest.getContentType()), adRequest.getBody()));
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
            return null;
        }

        // noStore keeps the response from being read from or written to any HTTP cache.
        CacheControl cacheControl = new CacheControl.Builder().noStore().build();
        requestBuilder.cacheControl(cacheControl);
        return requestBuilder.build();
    }

    /**
     * For asynchronous calls whose outcome is ignored: both callbacks do nothing, and the response
     * body is not read or closed.
     */
    static class DiscardingCallback implements Callback {
        @Override
        public void onFailure(Request request, IOException e) {
        }

        @Override
        public void onResponse(Response response) throws IOException {
        }
    }
}
