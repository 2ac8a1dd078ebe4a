package com.dianping.apache.http;

/**
 * An HTTP header: a name and value pair.
 */
public interface Header extends NameValuePair {
}
