/*
 * Lets a page issue an HTTP request through native code. The JSON args are parsed into SendData,
 * the command answers at once with "is sending" or "data null", and the request itself runs on the
 * shared thread pool. When the call completes, a fresh CommandResponse tagged with the page's
 * handlerId carries a SendResponse through toNotify. On success it holds status 0 and the body;
 * otherwise it holds status 1 and an error message.
 */
package com.meituan.android.mtnb.basicBusiness.proxy;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractWebviewCodeCommand;
import com.meituan.android.mtnb.MTNB;
import com.meituan.android.mtnb.basicBusiness.proxy.service.SendAdapter;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * 代理注入对应的JSMethod
 */
public class SendCommand extends JsAbstractWebviewCodeCommand {

    public SendCommand() {
    }

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        String json = message.getArgs();
        Object r = null;
        SendData sendData = null;
        try {
            // Any parse exception is swallowed and leaves sendData null, which is reported as code
            // 11 below.
            sendData = new Gson().fromJson(json, SendData.class);
        } catch (Exception e) {

        }

        if (sendData == null) {
            asyncResult.setCode(11);
            r = "data null";
        } else {
            // Code 12 marks this immediate reply; the real outcome arrives later through toNotify.
            asyncResult.setCode(12);
            r = "is sending";
            send(sendData);
        }
        return r;
    }

    void send(final SendData sendData) {
        MTNB.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sendData != null) {
                    final CommandResponse jsNativeCommandResult = new CommandResponse();
                    // The page's handlerId is copied so the later notification can be matched to
                    // its request.
                    jsNativeCommandResult.setId(sendData.handlerId);

                    SendAdapter sendRequest = new SendAdapter(sendData.url);
                    Call<String> call = null;
                    // Only a type equal to "post", ignoring case, sends the body; every other
                    // type, including null, passes an empty string to the same method.
                    if ("post".equalsIgnoreCase(sendData.type)) {
                        call = sendRequest.getSendMessage(sendData.body);
                    } else {
                        call = sendRequest.getSendMessage("");
                    }

                    final SendResponse sendResponse = new SendResponse();
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A null or unsuccessful response goes to onFailed, so the message
                            // becomes "http execute error:  data null" with two spaces.
                            if (response != null && response.isSuccessful()) {
                                sendResponse.setStatus(0);
                                sendResponse.setMessage("ok");
                                sendResponse.setData(response.body());
                                toNotify(jsNativeCommandResult, sendResponse);
                            }else {
                                onFailed(jsNativeCommandResult, " data null");
                            }


                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // The throwable's message may be null, which becomes the text "null"
                            // inside the error message.
                            onFailed(jsNativeCommandResult, t.getMessage());
                        }
                    });


                }
            }
        });

    }

    /**
     * Builds status 1 with the prefixed message and notifies through the same response object the
     * success path uses.
     */
    private void onFailed(CommandResponse result, String msg) {
        SendResponse error = new SendResponse();
        error.setStatus(1);
        error.setMessage("http execute error: " + msg);
        toNotify(result,error);
    }

    /**
     * The JSON keys read here are url, body, type and handlerId.
     */
    public static class SendData {
        String url;
        String body;
        String type;
        String handlerId;

        public String getHandlerId() {
            return handlerId;
        }

        public void setHandlerId(String handlerId) {
            this.handlerId = handlerId;
        }
    }

    public static class SendResponse {
        int status;
        String message;
        String data;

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

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
