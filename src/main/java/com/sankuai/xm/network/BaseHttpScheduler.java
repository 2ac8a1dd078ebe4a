package com.sankuai.xm.network;

public abstract class BaseHttpScheduler implements HttpScheduler {

    public abstract void execute(HttpRequest request);

    public abstract void executeWithPriority(HttpRequest request);

    /**
     * The network of a request is chosen when it runs (shark or HttpURLConnection); nothing to
     * prepare here.
     */
    public void selectNetwork(HttpRequest request) {
    }

    @Override
    public void executeRequest(HttpRequest request) {
        execute(request);
    }

    @Override
    public void postRequest(HttpRequest request) {
        executeWithPriority(request);
    }
}
