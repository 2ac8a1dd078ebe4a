package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestHandler;
import com.dianping.model.SimpleMsg;

/**
 * A handler that hears the decoded model on success and the message on failure.
 */
public abstract class ModelRequestHandler<T> implements RequestHandler<MApiRequest<T>, MApiResponse> {

    public abstract void onModelFinish(MApiRequest<T> request, T result);

    public abstract void onModelFailed(MApiRequest<T> request, SimpleMsg message);

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinish(MApiRequest<T> request, MApiResponse response) {
        onModelFinish(request, (T) response.result());
    }

    @Override
    public void onRequestFailed(MApiRequest<T> request, MApiResponse response) {
        onModelFailed(request, response.message());
    }
}
