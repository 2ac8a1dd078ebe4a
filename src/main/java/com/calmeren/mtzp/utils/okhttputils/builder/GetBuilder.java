/*
 * Builds a GET call by handing the inherited url, tag, headers and id, plus the collected params,
 * to GetRequest.
 */
package com.calmeren.mtzp.utils.okhttputils.builder;

import com.calmeren.mtzp.utils.okhttputils.request.GetRequest;
import com.calmeren.mtzp.utils.okhttputils.request.RequestCall;

import java.util.LinkedHashMap;

public class GetBuilder extends RequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }

    public GetBuilder addParam(String key, String val) {
        // The map is created on first use. LinkedHashMap keeps insertion order, and a repeated key
        // replaces its value in place.
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }

        params.put(key, val);
        return this;
    }
}
