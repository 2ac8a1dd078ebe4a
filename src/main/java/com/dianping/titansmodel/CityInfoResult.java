package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of getCityInfo: name and id of the city the user is in, name and id of the located
 * one, and the kind of ids.
 */
public class CityInfoResult extends BaseJsResult {

    public String cityName;
    public String cityId;
    public String locCityName;
    public String locCityId;
    public String type;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            json.put("cityName", cityName);
            json.put("cityId", cityId);
            json.put("locCityName", locCityName);
            json.put("locCityId", locCityId);
            json.put("type", type);
        } catch (JSONException ignored) {
        }
    }
}
