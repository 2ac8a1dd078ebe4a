/*
 * Turns an HttpRequest into a network request inside a task and runs the task on the executor
 * given at construction. It then blocks the caller on the task's result and copies status, body
 * and error into an HttpResult.
 */
package com.dianping.dataservice.http.impl;

import android.content.Context;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResult;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.http.impl.RequestExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs HTTP requests on the given executor and waits for their answer.
 */
public class SyncHttpService {
    private final Executor executor;
    private final RequestExecutor http = new RequestExecutor();

    public SyncHttpService(Context context, Executor executor) {
        this.executor = executor;
    }

    public HttpResult execSync(final HttpRequest request) {
        // The request is built inside the task, so its getters are read on the executor's thread.
        FutureTask<Response2> task = new FutureTask<>(new Callable<Response2>() {
            @Override
            public Response2 call() {
                // A null method falls back to GET.
                Request.Builder b = new Request.Builder().url(request.url())
                        .method(request.getName() == null ? "GET" : request.getName())
                        .input(request.getContent()).timeout((int) request.getTimeout());
                if (request.getHeaders() != null) {
                    for (NameValuePair h : request.getHeaders()) {
                        b.addHeaders(h.getName(), h.getValue());
                    }
                }
                return http.execSync(b.build());
            }
        });
        // task.get below blocks until the executor has run the task.
        executor.execute(task);
        try {
            Response2 r = task.get();
            return new HttpResult(r.statusCode(), r.result(), r.error());
        } catch (Exception e) {
            // Interruption, or any exception from building or running the request (wrapped in
            // ExecutionException), becomes status -100 with the exception as its error.
            return new HttpResult(-100, null, e);
        }
    }
}
