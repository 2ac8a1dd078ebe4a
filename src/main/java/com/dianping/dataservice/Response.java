package com.dianping.dataservice;

public interface Response {
    /**
     * The decoded answer, null when the call failed.
     */
    Object result();

    /**
     * What made the call fail, null on success.
     */
    Object error();
}
