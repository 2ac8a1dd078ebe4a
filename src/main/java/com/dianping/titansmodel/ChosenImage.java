package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chosen image: its height, width, orientation in degrees, local id or data URI, and
 * longitude and latitude from its EXIF.
 */
public class ChosenImage {

    public int height;
    public int width;
    public int orientation;
    public String localId;
    public String longitude;
    public String latitude;

    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("height", height);
            json.put("width", width);
            json.put("orientation", orientation);
            json.put("localId", localId);
            json.put("longitude", longitude);
            json.put("latitude", latitude);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
