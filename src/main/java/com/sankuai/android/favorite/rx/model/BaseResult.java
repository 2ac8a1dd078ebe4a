package com.sankuai.android.favorite.rx.model;

import com.google.gson.JsonElement;
import com.sankuai.model.NoProguard;

/**
 * The answer of an add or delete call: {"data": ...} on success, {"error": {code, message}} otherwise.
 */
@NoProguard
public class BaseResult {
    public JsonElement data;
    public Error error;

    public boolean isSuccess() {
        return error == null;
    }

    @NoProguard
    public static class Error {
        public int code;
        public String message;
    }
}
