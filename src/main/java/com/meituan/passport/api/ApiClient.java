package com.meituan.passport.api;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.passport.PassportConfig;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.plugins.LocationInfoPlugin;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Sends a form POST to the passport server (PassportConfig host) and reads its JSON answer:
 * {"data": ...} on success, {"error": {"code", "message", "data"}} as a PassportException.
 */
class ApiClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    static <T> Observable<T> post(final String path, final Map<String, String> params, final Class<T> type) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execute(path, params, type);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static <T> T execute(String path, Map<String, String> params, Class<T> type) throws IOException, PassportException {
        FormBody.Builder form = new FormBody.Builder();
        form.add("appkey", PassportConfig.getAppKey());
        LocationInfoPlugin location = PassportPlugins.getInstance().getLocationPlugin();
        form.add("cityid", String.valueOf(location.getCityId()));
        Location fix = location.getLocation();
        if (fix != null) {
            form.add("lat", String.valueOf(fix.getLatitude())).add("lng", String.valueOf(fix.getLongitude()));
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(PassportConfig.getHost() + path).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            JsonObject json;
            try {
                json = new JsonParser().parse(body).getAsJsonObject();
            } catch (Exception e) {
                throw new IOException("passport server answered " + response.code());
            }
            if (json.has("error")) {
                JsonObject error = json.getAsJsonObject("error");
                JsonElement data = error.get("data");
                throw new PassportException(error.has("message") ? error.get("message").getAsString() : "",
                        error.get("code").getAsInt(), data == null || data.isJsonNull() ? "" : data.toString());
            }
            return GSON.fromJson(json.get("data"), type);
        }
    }
}
