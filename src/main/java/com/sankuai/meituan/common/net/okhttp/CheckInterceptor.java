package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/** Fails a request at once, with no socket opened, while the device has no connected network. */
public class CheckInterceptor implements Interceptor {
    private final Context context;

    public CheckInterceptor(Context context) {
        this.context = context;
    }

    /** True unless the system says there is no connected network. */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return manager == null || (info != null && info.isConnected());
        } catch (RuntimeException e) {
            return true;
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!isNetworkConnected(context)) {
            throw new IOException("network unavailable: " + chain.request().httpUrl().host());
        }
        return chain.proceed(chain.request());
    }
}
