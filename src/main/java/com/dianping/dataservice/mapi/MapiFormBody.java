/*
 * Builds the name-value list from alternating arguments before it reaches the UTF-8 form body.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.dataservice.http.FormUrlEncodedBody;

import java.util.ArrayList;
import java.util.List;

/**
 * A UTF-8 form body of name, value, name, value, ...
 */
public class MapiFormBody extends FormUrlEncodedBody {

    public MapiFormBody(String... form) {
        super(pairs(form), "UTF-8");
    }

    private static List<NameValuePair> pairs(String[] form) {
        List<NameValuePair> params = new ArrayList<>();
        // Steps by two, and a trailing name without a value is dropped: ("a","1","b") sends only
        // a=1.
        for (int i = 0; i + 1 < form.length; i += 2) {
            params.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        return params;
    }
}
