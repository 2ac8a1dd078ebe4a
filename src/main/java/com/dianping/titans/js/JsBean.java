package com.dianping.titans.js;

import org.json.JSONObject;

/**
 * One call of the page: the method, its arguments (text and parsed) and the id its answers go to.
 */
public class JsBean {

    public String method;
    public String args;
    public JSONObject argsJson;
    public String callbackId;
}
