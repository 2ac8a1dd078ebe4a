package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of share: the channel shared to.
 */
public class ShareResult extends BaseJsResult {

    public int channel;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            json.put("channel", channel);
        } catch (JSONException ignored) {
        }
    }
}
