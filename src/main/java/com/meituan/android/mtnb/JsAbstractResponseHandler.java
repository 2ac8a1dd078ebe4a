/*
 * Base for handlers that turn a CommandResponse into a JSON string for the page. getDataString
 * labels the response id as a callbackId or handlerId, wraps plain string data in a ResponseData
 * with a status, and adds any other data as its Gson tree. handerResult forwards to the subclass
 * hook and swallows anything it throws.
 */
package com.meituan.android.mtnb;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.interfaces.ResponseHandler;

import java.util.regex.Pattern;

public abstract class JsAbstractResponseHandler implements ResponseHandler {
    /**
     * Static but compiled in each constructor; while no handler has been built it is null, and
     * getDataString then treats only ids starting with "cb" as callback ids.
     */
    private static Pattern pattern;
    private static final String regrex = "^\\d+$";
    protected JsBridge jsBridge;
    public JsAbstractResponseHandler(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
        pattern = Pattern.compile(regrex);
    }

    /**
     * Returns object only when its runtime class is clazz or a subtype of clazz; otherwise
     * returns null.
     */
    public static <T> T getDataInstance(Object object, Class<T> clazz){
        T t = null;
        if (object != null && clazz.isAssignableFrom(object.getClass())
            ) {
            t = (T)object;
        }
        return t;
    }

    public static String getDataString(CommandResponse response) {
        String result = "";
        // A null response or an empty id yields the empty string.
        if (response != null && !TextUtils.isEmpty(response.getId())) {
            String id = response.getId();
            JsonObject json = new JsonObject();
            // Example: "cb_7" and "42" become callbackId, while "h1" or "-3" become handlerId; the
            // "cb" check ignores case.
            if (id.toLowerCase().startsWith("cb") || (pattern != null && pattern.matcher(id).matches())) {
                json.addProperty("callbackId", response.getId());
            } else {
                json.addProperty("handlerId", response.getId());
            }

            Object data = response.getData();
            if (data instanceof String) {
                String tempDate = (String)data;
                ResponseData  responseData = new ResponseData();
                // Code 11 marks string data as an error message with status 1; any other code puts
                // it in data with status 0, e.g. code 0 with "ok" gives status 0 and data "ok".
                if (response.getCode() == 11){
                    responseData.setStatus(1);
                    responseData.setMessage(tempDate);
                } else {
                    responseData.setStatus(0);
                    responseData.setData(tempDate);
                }
                Gson gson = new Gson();
                json.add("data", gson.toJsonTree(responseData));
            } else {
                try{
                    Gson gson = new Gson();
                    // Non-string data goes in as its Gson tree; if that conversion throws, the
                    // result carries only the id.
                    json.add("data", gson.toJsonTree(response.getData()));
                } catch (Exception e){
                    //不处理
                }
            }
            result = json.toString();
        }

        return result;
    }



    public static class ResponseData {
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

    @Override
    public void handerResult(CommandResponse response){
        try{
            // Any Throwable from the subclass, errors included, is swallowed so the caller never
            // sees it.
            onHanderResult(response);
        }catch (Throwable t){
        }
    }

    protected abstract void onHanderResult(CommandResponse response);


}
