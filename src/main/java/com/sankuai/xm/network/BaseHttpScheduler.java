package com.sankuai.xm.network;

public abstract class BaseHttpScheduler implements HttpScheduler {

    public abstract void execute(HttpRequest2 request);

    public abstract void executeWithPriority(HttpRequest2 request);

    /**
     * The network of a request is chosen when it runs (shark or HttpURLConnection); nothing to
     * prepare here.
     */
    public void selectNetwork(HttpRequest2 request) {
    }

    @Override
    public void executeRequest(HttpRequest2 request) {
        execute(request);
    }

    @Override
    public void postRequest(HttpRequest2 request) {
        executeWithPriority(request);
    }
}
