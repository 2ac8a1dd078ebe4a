/*
 * Wraps an OkNvCallFactory built from an OkHttp factory and an NV network factory, and forwards
 * every override to it. get sends a request directly to the NV factory when shouldUseNv matches
 * its URL. Otherwise the delegate chooses, so setUseNVNetwork governs only requests that match no
 * prefix.
 */
package com.sankuai.meituan.common.net;

import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.oknv.OkNvCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class NvCallFactory extends OkNvCallFactory {
    private OkNvCallFactory delegate;
    private static String[] nvUrlPrefixes = null;

    public static NvCallFactory wrap(OkHttpCallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        return new NvCallFactory(okHttpCallFactory, nvNetworkCallFactory);
    }

    private NvCallFactory(OkHttpCallFactory okHttpCallFactory, NVNetworkCallFactory nvNetworkCallFactory) {
        delegate = OkNvCallFactory.create(okHttpCallFactory, nvNetworkCallFactory);
    }

    @Override
    public OkHttpCallFactory getOkHttpCallFactory() {
        return delegate.getOkHttpCallFactory();
    }

    @Override
    public NVNetworkCallFactory getNvNetworkCallFactory() {
        return delegate.getNvNetworkCallFactory();
    }

    @Override
    public void setUseNVNetwork(boolean useNVNetwork) {
        delegate.setUseNVNetwork(useNVNetwork);
    }

    @Override
    public RawCall get(Request request) {
        return shouldUseNv(request)
                ? delegate.getNvNetworkCallFactory().get(request)
                : delegate.get(request);
    }

    private boolean shouldUseNv(Request request) {
        // A null or empty prefix list, or a request with an empty URL, never matches. Otherwise
        // the URL matches when it starts with any listed prefix, compared case-sensitively.
        if (nvUrlPrefixes == null || nvUrlPrefixes.length <= 0 || TextUtils.isEmpty(request.url())) {
            return false;
        } else {
            for (String nvPrefix : nvUrlPrefixes) {
                if (request.url().startsWith(nvPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
