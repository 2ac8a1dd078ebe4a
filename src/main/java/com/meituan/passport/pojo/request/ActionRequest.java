package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;

/**
 * A request on the user's account that carries one value, read when the request is sent.
 */
public class ActionRequest<T> extends RequestParams {
    private final ParamEncoder<T> action;

    public ActionRequest(ParamEncoder<T> action) {
        this.action = action;
    }

    public T getValue() {
        return action.get();
    }

    @Override
    public boolean validate() {
        return getValue() != null;
    }
}
