package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

/**
 * What the host app adds to every API request.
 */
public interface MApiConfigProvider {
    /**
     * Sent as header "pragma-extra" when not empty.
     */
    String getExtraInfo();

    List<? extends NameValuePair> getDefaultHeaders();
}
