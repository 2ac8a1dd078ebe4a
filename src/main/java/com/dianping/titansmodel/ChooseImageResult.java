package com.dianping.titansmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of chooseImage: the chosen images.
 */
public class ChooseImageResult extends BaseJsResult {

    public ChosenImage[] a;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        JSONArray images = new JSONArray();
        if (a != null) {
            for (ChosenImage image : a) {
                images.put(image.writeToJSON());
            }
        }
        try {
            json.put("images", images);
        } catch (JSONException e) {
        }
    }
}
