package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chosen image: a height, b width, c orientation in degrees, d its local id or data URI,
 * e longitude and f latitude from its EXIF.
 */
public class ChosenImage {

    public int a;
    public int b;
    public int c;
    public String d;
    public String e;
    public String f;

    public JSONObject writeToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("height", a);
            json.put("width", b);
            json.put("orientation", c);
            json.put("localId", d);
            json.put("longitude", e);
            json.put("latitude", f);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
