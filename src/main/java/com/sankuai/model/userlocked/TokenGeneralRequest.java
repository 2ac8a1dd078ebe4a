/*
 * Runs every error element through a UserLockedAdapter of GENERAL type before the inherited error
 * conversion; if the check throws, that conversion is skipped.
 */
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;
import com.sankuai.model.RequestBaseAdapter;

import java.io.IOException;

public abstract class TokenGeneralRequest<T> extends RequestBaseAdapter<T> implements UserLockedHandler {

    private final UserLockedAdapter userLockedAdapter;

    public TokenGeneralRequest() {
        userLockedAdapter = new UserLockedAdapter(UserLockedAdapter.ApiType.GENERAL);
    }

    @Override
    protected void convertErrorElement(JsonElement element) throws IOException {
        userLockedAdapter.check(element);
        super.convertErrorElement(element);
    }
}
