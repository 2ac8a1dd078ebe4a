package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;
import com.dianping.model.SimpleMsg;

import java.util.List;

public interface MApiResponse extends Response {
    int statusCode();

    /**
     * The answer body as received.
     */
    byte[] rawData();

    List<NameValuePair> headers();

    /**
     * The failure told to the user, null on success.
     */
    SimpleMsg message();

    boolean isCache();

    /**
     * When the answer was received (ms since the epoch).
     */
    long time();
}
