package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.net.NetConfig;
import com.sankuai.common.utils.Utils;
import com.squareup.okhttp.t;
import com.squareup.okhttp.x;
import com.squareup.okhttp.z;

import java.io.IOException;

public class PragmaHeaderInterceptor implements t {
    private final Context context;

    public PragmaHeaderInterceptor(Context context) {
        this.context = context;
    }


    @Override
    public z intercept(t.a chain) throws IOException {
        x request = chain.a();
        // add pragma params
        String mapiUserAgent = "";

        try {
            mapiUserAgent = EnvUtils.mapiUserAgent(NetConfig.getInstance());
        } catch (Exception e) {
            roboguice.util.a.a("EnvUtils mapiUserAgent :" + e.getMessage());
        }
        if (request != null) {
            String pragmaOs = mapiUserAgent;
            String deviceId = Utils.getDeviceId(context);
            request = request.h().a("pragma-os", pragmaOs).a("pragma-mtid", deviceId).a();
        }
        return chain.a(request);
    }

}
