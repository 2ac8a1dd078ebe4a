/*
 * Fills BaseConfig's uuid only while it is missing, then passes the request on unchanged, with the
 * same check as PrepareInterceptor.prepare in the okhttp package.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.base.BaseConfig;
import com.meituan.uuid.GetUUID;

import rx.Observable;

/** The NV service's PrepareInterceptor: the device uuid is made known before the request leaves. */
public class NvPrepareInterceptor implements RxInterceptor {
    private final Context context;

    public NvPrepareInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        // The lookup runs only while BaseConfig.uuid is null or empty; a null context skips it and
        // the request proceeds as it is.
        if (TextUtils.isEmpty(BaseConfig.uuid) && context != null) {
            BaseConfig.configureUUID(GetUUID.getInstance().getUUID(context));
        }
        return chain.proceed(chain.request());
    }
}
