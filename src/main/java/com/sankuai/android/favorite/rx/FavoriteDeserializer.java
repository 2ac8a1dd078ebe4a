/*
 * Deserializes a favorite record with Gson while keeping its "optionalattrs" as a raw String. It
 * picks "poimodel" over "dealmodel", takes that model's optionalattrs out of the tree (turning
 * objects and arrays into JSON text), and lets a plain Gson bind the rest. It then writes the
 * saved text back onto the matching model, but only when the top-level "type" names that same
 * model.
 */
package com.sankuai.android.favorite.rx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.android.favorite.rx.model.Favorite;

import java.lang.reflect.Type;

/**
 * The static GSON has no adapters registered, so its fromJson call does not re-enter this
 * deserializer.
 */
public class FavoriteDeserializer implements JsonDeserializer {
    private static final Gson GSON;

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return this.parseFavorite(json, type, context);
    }

    public Favorite parseFavorite(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonObject model = null;
        String optionalattrs = null;
        boolean hasOptionalattrs = false;
        String optionalattrsType = null;
        if(jsonObject.has("poimodel")) {
            model = jsonObject.getAsJsonObject("poimodel");
            optionalattrsType = "poi";
            // A non-string optionalattrs on dealmodel is dropped so it cannot break the String field.
            JsonElement deal = jsonObject.get("dealmodel");
            if(deal != null && deal.isJsonObject()) {
                JsonElement dealAttrs = deal.getAsJsonObject().get("optionalattrs");
                // Only object or array values are dropped; a string value here is left for Gson to
                // bind.
                if(dealAttrs != null && (dealAttrs.isJsonObject() || dealAttrs.isJsonArray())) {
                    deal.getAsJsonObject().remove("optionalattrs");
                }
            }
        } else if(jsonObject.has("dealmodel")) {
            model = jsonObject.getAsJsonObject("dealmodel");
            optionalattrsType = "deal";
        }

        if(model != null && model.has("optionalattrs")) {
            JsonElement el = model.get("optionalattrs");
            // Non-primitives become their JSON text, so {"a":1} is kept as the string {"a":1} and
            // a number 5 becomes "5"; a JSON null is not primitive and becomes the text null.
            optionalattrs = !el.isJsonPrimitive()?el.toString():el.getAsString();
            // The removal edits the same tree passed to fromJson below, so the default binding
            // never sees a non-string value.
            model.remove("optionalattrs");
            hasOptionalattrs = true;
        }

        Favorite favorite = GSON.fromJson(json, type);
        String favoriteType = "";
        if(jsonObject.has("type")) {
            favoriteType = jsonObject.get("type").getAsString();
        }

        // If the type and the source model differ, for example type "poi" with only a dealmodel
        // present, the saved text is not assigned anywhere.
        if(TextUtils.equals(favoriteType, "deal") && hasOptionalattrs && TextUtils.equals(optionalattrsType, "deal")) {
            favorite.dealmodel.optionalattrs = optionalattrs;
        } else if(TextUtils.equals(favoriteType, "poi") && hasOptionalattrs && TextUtils.equals(optionalattrsType, "poi")) {
            favorite.poimodel.optionalattrs = optionalattrs;
        }

        return favorite;
    }

    static {
        GSON = (new GsonBuilder()).create();
    }
}
