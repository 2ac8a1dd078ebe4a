/*
 * A header whose text form is "name: value", printing a null value as empty, so ("Host", null)
 * gives "Host: ".
 */
package com.dianping.apache.http.message;

import com.dianping.apache.http.Header;

public class BasicHeader extends BasicNameValuePair implements Header {
    public BasicHeader(String name, String value) {
        super(name, value);
    }

    @Override
    public String toString() {
        return getName() + ": " + (getValue() == null ? "" : getValue());
    }
}
