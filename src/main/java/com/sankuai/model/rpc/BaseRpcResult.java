/*
 * Serves as the base for RPC results read by Gson. success starts as ERROR, so a response lacking
 * a success field counts as failed.
 */
package com.sankuai.model.rpc;

import com.sankuai.model.NoProguard;

@NoProguard
public class BaseRpcResult {

    protected static final int OK = 0;
    protected static final int ERROR = 1;

    //默认为ERROR
    protected int success = ERROR;
    @SuppressWarnings({"UnusedDeclaration"})
    private String msg;
    @SuppressWarnings({"UnusedDeclaration"})
    private int needLogout;
}
