package com.dianping.titansmodel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of chooseImage: the chosen images.
 */
public class ChooseImageResult extends BaseJsResult {

    public ChosenImage[] chosenImages;

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        JSONArray images = new JSONArray();
        if (chosenImages != null) {
            for (ChosenImage image : chosenImages) {
                images.put(image.writeToJSON());
            }
        }
        try {
            json.put("images", images);
        } catch (JSONException e) {
        }
    }
}
