/*
 * Exposes one shared dispatcher, created when the class loads and returned by initShark, that
 * forwards scheduling to AbstractHttpScheduler. init prepares HttpEngineProvider before the base
 * scheduler, and isInitialized treats a stored context as the sign that init has run.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;

import com.sankuai.xm.network.HttpRequest;
import com.sankuai.xm.network.http.HttpEngineProvider;

/**
 * @Description: 请求分发器
 */
public class RequestDispatcher extends AbstractHttpScheduler {

    private static final RequestDispatcher instance = new RequestDispatcher();

    @Override
    public void init(Context context) {
        HttpEngineProvider.init(context);
        super.init(context);
    }

    public static RequestDispatcher initShark() {
        return instance;
    }

    @Override
    public void selectNetwork(HttpRequest request) {
        super.selectNetwork(request);
    }

    @Override
    public void executeWithPriority(HttpRequest request) {
        super.executeWithPriority(request);
    }

    @Override
    public void retry(HttpRequest request, int retryCount) {
        super.retry(request, retryCount);
    }

    @Override
    public void executeWithDelay(JsonRequest request, long delay) {
        super.executeWithDelay(request, delay);
    }

    public void addJsonRequest(JsonRequest request) {
        // Same as executeWithDelay with a delay of 0.
        super.executeWithDelay(request, 0);
    }

    public boolean isInitialized() {
        return getContext() != null;
    }

    public void reinitialize() {
        // Reuses the stored context, so it only has effect after init; before that, null is passed
        // on.
        init(getContext());
        checkAndInitShark();
    }

    /**
     * Queues the request by priority after delay ms.
     */
    public void dispatch(HttpRequest request, long delay) {
        // The delay travels on the request itself, not as an argument to the scheduler.
        request.setDelay(delay);
        executeWithPriority(request);
    }
}
