/*
 * Exposes a script-callable "startVerify" method that runs a YodaVerification flow for a ticket
 * and reports the result to a JsCallback. The theme comes from styleResourceId or, failing that,
 * from styleResourceName looked up as a style in the host app's package. An anonymous
 * YodaResponseListener turns the outcome into one callback call. A response becomes a JSON object
 * passed to sendComplete, while a cancel, an error, a JSON failure or an exception at start all
 * end in sendFail(null).
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.vc.HostContext;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaVerification;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "yoda")
@Keep
public class YodaModule {

    /**
     * Argument model whose public fields carry the values the script passes to startVerify.
     */
    @PCSModel
    @Keep
    public static class YodaArgument {
        public String ticket;
        /**
         * A nonzero value here wins over styleResourceName, which is then ignored.
         */
        public int styleResourceId;
        public String styleResourceName;
    }

    @PCSBMethod(a = "startVerify")
    @Keep
    public void startVerify(final HostContext context, final YodaArgument arg, final com.dianping.picassocontroller.bridge.JsCallback callback) {
        com.dianping.codelog.CodeLogger.info(YodaModule.class, "checkVerify: requestCode = " + arg.ticket);
        // Stays -1 when the id is 0 and the name is empty. For example, id 0 and name "X" resolves
        // "X" via getIdentifier, which yields 0 if no such style exists, so 0 then reaches
        // setTheme.
        int styleResId = -1;
        if (arg.styleResourceId != 0) {
            styleResId = arg.styleResourceId;
        } else if (!TextUtils.isEmpty(arg.styleResourceName)) {
            styleResId = context.getContext().getResources().getIdentifier(arg.styleResourceName, "style", context.getContext().getPackageName());
        }
        YodaResponseListener callbackWrapper = new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The ticket echoed back is arg.ticket, not the requestCode the listener
                    // receives.
                    jsonObject.put("ticket", arg.ticket);
                    jsonObject.put("responseCode", responseCode);
                    callback.sendComplete(jsonObject);
                    com.dianping.codelog.CodeLogger.info(YodaModule.class, "YodaConfirm sucess: requestCode = " + requestCode
                            + " responseCode = "
                            + responseCode);
                } catch (JSONException e) {
                    com.dianping.codelog.CodeLogger.info(YodaModule.class, "YodaConfirm fail: requestCode = " + requestCode
                            + " responseCode = "
                            + responseCode);
                    // A JSON failure ends the same way as cancel and error, with callback.sendFail(null).
                    callback.sendFail(null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(String requestCode) {
                // The script sees a cancel exactly as an error: sendFail with a null payload and
                // no code.
                callback.sendFail(null);
                com.dianping.codelog.CodeLogger.info(YodaModule.class, "YodaConfirm fail: requestCode = " + requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                callback.sendFail(null);
                com.dianping.codelog.CodeLogger.info(YodaModule.class, "YodaConfirm error: requestCode = " + requestCode
                        + " errorCode = "
                        + error.code
                        + " " +
                        "errMsg = "
                        + error.message);
            }
        };
        try {
            // setTheme must run before start so the chosen style applies to the flow being
            // launched.
            YodaVerification.create((FragmentActivity) context.getContext(), callbackWrapper)
                    .setTheme(styleResId)
                    .start(arg.ticket);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while starting, including a ClassCastException when the context is not
            // a FragmentActivity, is routed through onError, so the callback still ends with
            // callback.sendFail(null).
            callbackWrapper.onError(arg.ticket, new com.meituan.android.yoda.retrofit.Error());
        }
    }
}
