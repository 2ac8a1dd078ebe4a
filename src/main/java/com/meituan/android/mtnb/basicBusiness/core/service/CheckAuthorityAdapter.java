package com.meituan.android.mtnb.basicBusiness.core.service;

import com.meituan.android.mtnb.basicBusiness.core.CheckAuthenticationCommand;
import com.meituan.android.mtnb.util.HttpCall;
import com.sankuai.meituan.retrofit2.Call;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Asks the authority server whether a page's signed request (noncestr, ts, url, sign) may use the
 * bridge.
 */
public class CheckAuthorityAdapter {

    /**
     * The authority server; a test or a debug build points it elsewhere.
     */
    public static String checkUrl = "https://mainsite.example/mtnb/checkauth";

    public Call<CheckAuthenticationCommand.Result> getCheckAuthority(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(param.getKey(), param.getValue());
            }
        }
        return new HttpCall<>(new Request.Builder().url(checkUrl).post(form.build()).build(),
                CheckAuthenticationCommand.Result.class);
    }
}
