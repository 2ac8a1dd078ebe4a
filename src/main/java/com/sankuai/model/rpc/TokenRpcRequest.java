/*
 * Makes RPC requests reject user-locked answers. RpcRequest.convert passes the first result to
 * checkUserLocked, which hands it to an RPC-type adapter; that adapter reads code and msg and
 * throws on a lock code.
 */
package com.sankuai.model.rpc;

import com.google.gson.JsonElement;
import com.sankuai.model.userlocked.UserLockedAdapter;
import com.sankuai.model.userlocked.UserLockedErrorException;
import com.sankuai.model.userlocked.UserLockedHandler;

public abstract class TokenRpcRequest<T extends BaseRpcResult> extends RpcRequest<T> implements
        UserLockedHandler {

    private final UserLockedAdapter userLockedAdapter;

    public TokenRpcRequest() {
        userLockedAdapter = new UserLockedAdapter(UserLockedAdapter.ApiType.RPC);
    }

    public void checkUserLocked(JsonElement result) throws UserLockedErrorException {
        userLockedAdapter.check(result);
    }
}
