/*
 * Parses the page's open request into OpenData, using the keys url and anime. The code stays 11
 * with the text "openData null" unless parsing yields an object. In that case the code becomes 10
 * and the OpenData itself is returned for the open handler.
 */
package com.meituan.android.mtnb.basicBusiness.webview;

import com.google.gson.Gson;
import com.meituan.android.interfaces.CommandResponse;
import com.meituan.android.mtnb.JsAbstractNativeCommand;

public class OpenCommand extends JsAbstractNativeCommand {

    @Override
    protected Object onExecute(CommandResponse asyncResult) {
        // Set first, so any path that does not reach the branch below keeps code 11.
        asyncResult.setCode(11);
        Object result = null;
        OpenData openData = null;

        try {
            openData = new Gson().fromJson(message.getArgs(), OpenData.class);
        } catch (Exception e) {

        }
        if (openData == null) {
            result = "openData null";
        } else {
            asyncResult.setCode(10);
            result = openData;
        }

        return result;
    }

    public static class OpenData {
        String url;
        String anime;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAnimation() {
            return anime;
        }

        public String getUrl() {
            return url;
        }
    }
}
