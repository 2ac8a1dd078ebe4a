/*
 * Answers the init command by deciding whether the page may use the bridge. If the current WebView
 * URL's host passes ValidDomainSet, it notifies a positive result at once and returns null.
 * Otherwise it parses nonceStr, ts, url and sign from the arguments and sends them to the
 * check-authority service on MTNB's thread pool, returning "checking..." with code 12. The service
 * callback, or onFailed on any error, later notifies a CheckAuthenticationResponse with code 10,
 * which CheckAuthenticationResponseHandler passes to script.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.meituan.android.interfaces.JsNativeBridge;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.MTNB;
import com.meituan.android.mtnb.basicBusiness.core.service.CheckAuthorityAdapter;
import com.meituan.android.mtnb.checkauth.ValidDomainSet;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class CheckAuthenticationCommand extends JsAbstractWebviewCodeCommand {
    @Override
    protected Object onExecute(CommandResponse message) {
        JsNativeBridge jsBridge = this.getJsBridge();

        if(jsBridge != null){
            WebView webview = jsBridge.getWebView();
            if(webview != null){
                String urlText = webview.getUrl();
                Uri url = null;
                try {
                    // A null or unparseable URL is caught here and falls through to the server
                    // check.
                    url = Uri.parse(urlText);
                }catch (Exception e){
                }
                if(url != null){
                    String host = url.getHost();
                    // trusted domains are confirmed locally without a server check
                    if(!TextUtils.isEmpty(host) && ValidDomainSet.isValidDomain(host)){
                        message.setCode(10);
                        CheckAuthenticationResponse data = new CheckAuthenticationResponse();
                        CheckAuthenticationData checkAuthenticationData = new CheckAuthenticationData();
                        checkAuthenticationData.setResult(true);
                        data.setStatus(0);
                        data.setMessage("OK");
                        data.setData(checkAuthenticationData);
                        toNotify(message,data);
                        // Returning null here skips the code-12 marking below, so this message
                        // keeps code 10 as the final answer.
                        return null;
                    }
                }
            }
        }
        try {
            CheckAuthentcationInput input = new Gson().fromJson(this.message.getArgs(),CheckAuthentcationInput.class);
            // A missing argument string gives a null input, and malformed JSON throws. A null
            // input makes the pool task return without notifying, while an exception is reported
            // through onFailed.
            doCheck(input);
        }catch (Exception e){
            CommandResponse failMessage = new CommandResponse();
            failMessage.setCode(10);
            // The failure reply is a new message with no id set. It is sent before this method
            // sets code 12 on the original message.
            onFailed(failMessage, e.getMessage());
        }
        message.setCode(12);
        return "checking...";
    }
    private void doCheck(final CheckAuthentcationInput input){
        MTNB.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null input ends the task silently, so no reply reaches the page for that call.
                if(input == null){
                    return;
                }
                // One message is shared by the success and failure paths, so every reply from this
                // request carries code 10 and no id.
                final CommandResponse message = new CommandResponse();
                message.setCode(10);
                CheckAuthorityAdapter checkAuthorityAdapter = new CheckAuthorityAdapter();
                Map<String,String> params = new HashMap<>();
                params.put("noncestr",input.getNonceStr());
                // ts is sent as its decimal string, e.g. 42 becomes "42"; a ts absent from the
                // JSON stays 0 and is sent as "0".
                params.put("ts",String.valueOf(input.getTs()));
                params.put("url",input.getUrl());
                params.put("sign",input.getSign());
                checkAuthorityAdapter.getCheckAuthority(params).enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        // A null response, an unsuccessful response and an empty body all become
                        // the same "data null" failure.
                        if(response == null || !response.isSuccessful() || response.body() == null){
                            onFailed(message,"data null");
                        }else {
                            Result result = response.body();
                            if(result == null || result.data == null){
                                onFailed(message,"data null");
                                return;
                            }
                            CheckAuthenticationResponse data = new CheckAuthenticationResponse();
                            CheckAuthenticationData checkAuthenticationData = new CheckAuthenticationData();
                            // The server's boolean is forwarded unchanged, so status 0 with result
                            // false means the request worked but the check did not pass.
                            checkAuthenticationData.setResult(result.data.result);
                            data.setStatus(0);
                            data.setMessage("OK");
                            data.setData(checkAuthenticationData);
                            toNotify(message,data);
                        }

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        // Network errors report the throwable's message; a null message appears as
                        // "null" in the text.
                        onFailed(message,t.getMessage());
                    }
                });
            }
        });
    }
    /**
     * Status 1 marks failure. The prefix is the same whatever the cause, e.g. "http execute error:
     * data null".
     */
    private void onFailed(CommandResponse message,String errorMsg){
        CheckAuthenticationResponse data = new CheckAuthenticationResponse();
        data.setStatus(1);
        data.setMessage("http execute error: " + errorMsg);
        toNotify(message,data);
    }
    public static class Result{
        CheckAuthenticationData data ;
    }
    public static class CheckAuthentcationInput{
        String nonceStr;
        long ts;
        String url;
        String sign;

        public String getNonceStr() {
            return nonceStr;
        }
        public long getTs() {
            return ts;
        }

        public String getUrl() {
            return url;
        }

        public String getSign() {
            return sign;
        }
    }
    public static class CheckAuthenticationResponse{
        int status ;
        String message ;
        CheckAuthenticationData data ;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public CheckAuthenticationData getData() {
            return data;
        }

        public void setData(CheckAuthenticationData data) {
            this.data = data;
        }
    }
    public static class CheckAuthenticationData{
        boolean result;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
