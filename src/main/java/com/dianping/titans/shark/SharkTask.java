/*
 * Runs an HTTP request described by a JavaScript bridge call's arguments through a SharkApi
 * service and reports the outcome through the same BaseJsHandler. startShark reads the url,
 * method, contentType, withCredentials and data arguments. It then enqueues a GET, a JSON POST or
 * a plain POST. SharkCallbackImpl turns the response into a res object with text, status and
 * headers. It then copies any Set-Cookie headers into the WebView cookie store. Errors go to
 * jsCallbackError with negative codes.
 */
package com.dianping.titans.shark;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.CookieUtil;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharkTask {

    private final BaseJsHandler jsHandler;
    
    public SharkTask(BaseJsHandler jsHandler) {
        // Every result path calls the handler, so a missing one is rejected up front.
        if (jsHandler == null) {
            throw new NullPointerException("jsHandler cannot be null");
        }
        this.jsHandler = jsHandler;
    }

    public void startShark() {
        if (!canShark()) {
            jsCallback(-1, "nv environment not prepare");
            return;
        }

        // A missing url becomes "" and is rejected below. Any method other than "post", in any
        // case, is sent as a GET, and data is then dropped.
        String urlParam  = jsHandler.jsBean().argsJson.optString("url");
        String methodStr = jsHandler.jsBean().argsJson.optString("method", "get");
        String dataType  = jsHandler.jsBean().argsJson.optString("contentType", "text/plain");
        jsHandler.jsBean().argsJson.optInt("timeout");
        boolean hasCredentials = jsHandler.jsBean().argsJson.optBoolean("withCredentials", false);
        String data = jsHandler.jsBean().argsJson.optString("data");

        if(TextUtils.isEmpty(urlParam)) {
            jsCallback(-1, "url is empty");
            return;
        }
        
        SharkApi api = SharkRetrofit.getInstance().getRetrofit().create(SharkApi.class);
        SharkCallbackImpl callback = new SharkCallbackImpl();
        String cookies = "";
        // Cookies for the URL are read from the WebView store only when withCredentials is true;
        // otherwise an empty string is passed.
        if (hasCredentials) {
            cookies = getCookieString(urlParam);
        }
        if ("post".equalsIgnoreCase(methodStr)) {
            // Any content type containing "json", such as "application/json; charset=utf-8", sends
            // data parsed as a JSONObject; data that does not parse reports -1 and nothing is
            // sent.
            if(!TextUtils.isEmpty(dataType) && dataType.toLowerCase().contains("json")) {
                try {
                    api.doPost(urlParam, dataType, cookies, new JSONObject(data)).enqueue(callback);
                } catch (JSONException e) {
                    jsCallback(-1, "data is not valid json");
                }
            } else {
                api.doPost(urlParam, dataType, cookies, data).enqueue(callback);
            }
        } else {
            api.doGet(urlParam, cookies).enqueue(callback);
        }
    }

    private boolean canShark() {
        return SharkManager.getSharkModule() != null && SharkManager.getSharkModule().getRawCallFactory() != null;
    }

    private void jsCallback(int code, String msg) {
        jsHandler.jsCallbackError(code, msg);
    }

    /**
     * Codes reported here: -500 for a null response or any exception while building the result,
     * -501 for an oversized body, and -1 from onFailure.
     */
    private class SharkCallbackImpl implements Callback<ResponseBody> {

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response == null) {
                jsCallback(-500, "network error");
            } else {
                try {
                    JSONObject jsonResult = new JSONObject();
                    JSONObject jsonRes = new JSONObject();
                    ResponseBody body = response.body();
                    if (body != null)  {
                        InputStream is = body.source();
                        try {
                            // 0x100000 is 1,048,576 bytes; a declared length of zero or below
                            // passes this check, and the body is then read in full.
                            if (body.contentLength() > 0x100000) {
                                // 响应内容过大 > 1MB
                                jsCallback(-501, "response size over 1MB");
                                // The early return still runs the finally block, so the stream is
                                // closed.
                                return;
                            }
                            jsonRes.put("responseText", inputStreamToString(is));
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                    // silence
                                }
                            }
                        }
                    } else {
                        jsonRes.put("responseText", "");
                    }
                    jsonRes.put("status", response.code());
                    jsonRes.put("statusText", "");
                    jsonRes.put("responseHeader", convertHeadersToMap(response.headers()));
                    jsonResult.put("res", jsonRes);
                    // The result reaches JavaScript before the cookies below are applied, so the
                    // page may run before the Set-Cookie values are stored.
                    jsHandler.jsCallback(jsonResult);

                    if (response.headers() != null && response.headers().size(  ) > 0) {
                        for (Header header : response.headers()) {
                            // Lower-casing the name makes "Set-Cookie" match, and each matching
                            // header is applied on its own.
                            if (TextUtils.equals("set-cookie", header.getName().toLowerCase())) {
                                setCookie(header.getValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    jsCallback(-500, e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            jsCallback(-1, "internal error");
        }
    }

    private String getCookieString(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Reads 512-byte chunks until end of stream. Any IOException discards what was read and
     * returns "". The bytes are decoded with the platform default charset.
     */
    private String inputStreamToString(InputStream is) {
        if (is == null) {
            return "";
        }
        byte[] data = new byte[512];  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        try {
            while (true)  {
                int read = is.read(data);
                if (read == -1)  {
                    break;
                }
                output.write(data, 0, read);  
            }
        } catch (IOException e) {
            return "";
        }
        return output.toString();
    }

    private void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            List<HttpCookie> resultCookies = null;
            try {
                // If parsing fails, the list stays null and is still handed to CookieUtil.
                resultCookies = HttpCookie.parse(cookie);
            } catch (Exception e) {
                //silence
            }
            CookieUtil.setWebViewCookiesForShark(resultCookies);
        }
    }

    private JSONObject convertHeadersToMap(List<Header> headers) {
        JSONObject headersJson = new JSONObject();
        // JSONObject.put overwrites a repeated name, so the last value wins. With two Set-Cookie
        // headers only the second shows here, although both are applied as cookies.
        if (headers != null && headers.size() > 0) {
            for (Header header : headers) {
                try {
                    headersJson.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                    // silence
                }
            }
        }
        return headersJson;
    }

}
