package com.meituan.android.singleton;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.base.common.util.net.UuidProvider;
import com.meituan.uuid.GetUUID;

/**
 * What the network interceptors need to know of the app: the uuid of BaseConfig, fetched from
 * GetUUID (and kept in BaseConfig) while none is configured yet.
 */
public class InterceptorContextProvider {

    private static final UuidProvider interceptorContext = new UuidProvider() {
        @Override
        public String getUuid() {
            Context context = ContextHolder.getContext();
            if (TextUtils.isEmpty(BaseConfig.uuid) && context != null) {
                BaseConfig.configureUUID(GetUUID.getInstance().getUUID(context));
            }
            return BaseConfig.uuid;
        }
    };

    public static UuidProvider getInterceptorContext() {
        return interceptorContext;
    }
}
