package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of getCityInfo: a city name and b city id the user is in, c and d the located ones,
 * e the kind of ids.
 */
public class CityInfoResult extends BaseJsResult {

    public String a;
    public String b;
    public String c;
    public String d;
    public String e;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            json.put("cityName", a);
            json.put("cityId", b);
            json.put("locCityName", c);
            json.put("locCityId", d);
            json.put("type", e);
        } catch (JSONException ignored) {
        }
    }
}
