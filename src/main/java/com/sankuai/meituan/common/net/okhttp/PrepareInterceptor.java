package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;
import com.meituan.uuid.GetUUID;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Makes sure the device uuid is known before a request leaves, so the common parameters added
 * later carry it (the first requests of a fresh install would otherwise go without).
 */
public class PrepareInterceptor implements Interceptor {
    private final Context context;

    public PrepareInterceptor(Context context) {
        this.context = context;
    }

    static void prepare(Context context) {
        if (TextUtils.isEmpty(BaseConfig.uuid) && context != null) {
            BaseConfig.configureUUID(GetUUID.getInstance().getUUID(context));
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        prepare(context);
        return chain.proceed(chain.request());
    }
}
