package com.meituan.android.mtnb.basicBusiness.proxy.service;

import android.text.TextUtils;

import com.meituan.android.mtnb.util.HttpCall;
import com.sankuai.meituan.retrofit2.Call;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a page's request to its url: a GET when the body is empty, else a POST of the body.
 */
public class SendAdapter {

    private final String url;

    public SendAdapter(String url) {
        this.url = url;
    }

    public Call<String> getSendMessage(String body) {
        Request.Builder request = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(body)) {
            request.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        }
        return new HttpCall<>(request.build(), String.class);
    }
}
