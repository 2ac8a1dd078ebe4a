package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for history messages of the IM HTTP API; the subclass builds its JSON body from the
 * params and, for the next page, moves it past the oldest message received.
 */
public abstract class HistoryRequest extends JsonRequest {
    protected RequestParams params;
    /**
     * The kind of range the body was built for; set once the body is complete.
     */
    protected String id;

    public HistoryRequest(String url, HttpResponseListener listener) {
        super(url);
        setRequest(listener);
    }

    public abstract void fillRequestParams(RequestParams params) throws JSONException;

    /**
     * Moves the body to the page after minMsg; false when there is no further page to ask for.
     */
    public abstract boolean fillContinueRequest(IMMessage minMsg);

    protected void setRequestBody(JSONObject body) {
        setJson(body);
    }

    protected JSONObject getRequestBody() {
        try {
            return getJson();
        } catch (JSONException e) {
            return null;
        }
    }
}
