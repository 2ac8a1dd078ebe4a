/*
 * Wraps the rest of the chain: each Response2 the downstream observable emits is reported to the
 * MonitorService before it travels on. An error signalled by the observable never reaches
 * doOnNext, so only emitted answers are recorded.
 */
package com.sankuai.meituan.common.net.nvnetwork;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.MonitorService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.common.net.NetMonitor;
import com.sankuai.meituan.common.net.ResponseCodeParser;

import rx.Observable;
import rx.functions.Action1;

/**
 * The NV service's counterpart of MonitorInterceptor: each answer is recorded on the network
 * monitor with its host and path, scheme, status, sizes and time taken.
 */
public class NvRecordInterceptor implements RxInterceptor {
    private final MonitorService monitor;

    public NvRecordInterceptor(Context context) {
        this.monitor = NetMonitor.getInstance(context);
    }

    @Override
    public Observable<Response2> intercept(RxInterceptor.Chain chain) {
        final Request request = chain.request();
        // Taken when intercept runs, not at subscription, so the elapsed time also covers any wait
        // before subscribing.
        final long start = System.currentTimeMillis();
        return chain.proceed(request).doOnNext(new Action1<Response2>() {
            @Override
            public void call(Response2 response) {
                Uri uri = Uri.parse(request.url());
                // Request size counts characters, not bytes: URL plus header text, so a 40-char
                // URL with 120 chars of headers gives 160. The body is not counted.
                int requestBytes = request.url().length();
                if (request.headers() != null) {
                    requestBytes += request.headers().toString().length();
                }
                // A null result counts as zero bytes.
                int responseBytes = response.result() == null ? 0 : response.result().length;
                // The recorded command is host plus path, without the query; the time is
                // milliseconds since start, cast to int.
                monitor.pv(0, uri.getHost() + uri.getPath(), 0, ResponseCodeParser.getSchemeCode(uri.getScheme()),
                        response.statusCode(), requestBytes, responseBytes, (int) (System.currentTimeMillis() - start));
            }
        });
    }
}
