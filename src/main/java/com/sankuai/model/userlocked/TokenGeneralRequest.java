/*
 * Gives general-API requests a user-locked adapter set for the GENERAL layout, which reads code
 * and message.
 */
package com.sankuai.model.userlocked;

import com.sankuai.model.RequestBaseAdapter;

public abstract class TokenGeneralRequest<T> extends RequestBaseAdapter<T> implements UserLockedHandler {

    private final UserLockedAdapter userLockedAdapter;

    public TokenGeneralRequest() {
        userLockedAdapter = new UserLockedAdapter(UserLockedAdapter.ApiType.GENERAL);
    }
}
