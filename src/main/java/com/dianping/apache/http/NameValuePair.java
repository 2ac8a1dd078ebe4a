package com.dianping.apache.http;

/**
 * A name and its value, as carried by request and response headers and form fields.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
