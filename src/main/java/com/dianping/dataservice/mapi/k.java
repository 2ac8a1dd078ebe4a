package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestHandler;
import com.dianping.model.SimpleMsg;

/**
 * A handler that hears the decoded model on success and the message on failure.
 */
public abstract class k<T> implements RequestHandler<MApiRequest<T>, MApiResponse> {

    public abstract void a(MApiRequest<T> request, T result);

    public abstract void a(MApiRequest<T> request, SimpleMsg message);

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinish(MApiRequest<T> request, MApiResponse response) {
        a(request, (T) response.result());
    }

    @Override
    public void onRequestFailed(MApiRequest<T> request, MApiResponse response) {
        a(request, response.message());
    }
}
