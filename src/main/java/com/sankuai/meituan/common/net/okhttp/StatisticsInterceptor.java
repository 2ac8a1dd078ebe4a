package com.sankuai.meituan.common.net.okhttp;

import android.content.Context;

import com.dianping.nvnetwork.debug.DebugEvent;
import com.dianping.nvnetwork.debug.DebugEventCode;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Counts the HTTP requests of the client, and how many succeeded (2xx) or failed, on the network
 * debug panel's counters, as the NV service does for its own.
 */
public class StatisticsInterceptor implements Interceptor {

    public StatisticsInterceptor(Context context) {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        DebugEvent.send(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD);
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            DebugEvent.send(DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD);
            throw e;
        }
        DebugEvent.send(response.isSuccessful() ? DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD
                : DebugEventCode.NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD);
        return response;
    }
}
