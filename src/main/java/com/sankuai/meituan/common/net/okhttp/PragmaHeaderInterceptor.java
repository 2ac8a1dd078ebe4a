package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.net.NetConfig;
import com.sankuai.common.utils.Utils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class PragmaHeaderInterceptor implements Interceptor {
    private final Context context;

    public PragmaHeaderInterceptor(Context context) {
        this.context = context;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // add pragma params
        String mapiUserAgent = "";

        // If building the user agent throws, the message is logged at debug level and the header
        // is sent as an empty string.
        try {
            mapiUserAgent = EnvUtils.mapiUserAgent(NetConfig.getInstance());
        } catch (Exception e) {
            roboguice.util.Ln.d("EnvUtils mapiUserAgent :" + e.getMessage());
        }
        if (request != null) {
            String pragmaOs = mapiUserAgent;
            String deviceId = Utils.getDeviceId(context);
            // header() replaces any values already set for these names instead of adding a second
            // value.
            request = request.newBuilder().header("pragma-os", pragmaOs).header("pragma-mtid", deviceId).build();
        }
        return chain.proceed(request);
    }

}
