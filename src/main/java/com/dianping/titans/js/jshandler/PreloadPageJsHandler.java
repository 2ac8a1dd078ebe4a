/*
 * Checks the script's level, minLevel and name arguments, then asks the shared
 * PreloadWebViewManager to preload that page, answering the script with success or with the
 * manager's error message.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.sankuai.meituan.android.knb.preload.PreloadItem;
import com.sankuai.meituan.android.knb.preload.PreloadWebViewManager;

import org.json.JSONObject;

public class PreloadPageJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        JSONObject param = jsBean().argsJson;
        if (param == null) {
            jsCallbackErrorMsg("no args");
            return;
        }

        int level;
        try {
            // optString returns an empty string for a missing key, so a missing level is reported
            // as "no level"; a non-numeric value such as "2a" makes parseInt throw and lands in
            // "level error".
            String levelParam = param.optString("level");
            if (TextUtils.isEmpty(levelParam)) {
                jsCallbackErrorMsg("no level");
                return;
            } else {
                level = Integer.parseInt(levelParam);
            }
        } catch (Exception e) {
            jsCallbackErrorMsg("level error");
            return;
        }

        int minLevel;
        try {
            // minLevel goes through the same checks, and only after level has passed.
            String minLevelParam = param.optString("minLevel");
            if (TextUtils.isEmpty(minLevelParam)) {
                jsCallbackErrorMsg("no minLevel");
                return;
            } else {
                minLevel = Integer.parseInt(minLevelParam);
            }
        } catch (Exception e) {
            jsCallbackErrorMsg("minLevel error");
            return;
        }

        String name = param.optString("name");
        if (TextUtils.isEmpty(name)) {
            jsCallbackErrorMsg("no name");
            return;
        }

        // The preload is given the application context, not the host context; the callback answers
        // the script either with an empty success or with the error text.
        PreloadWebViewManager.getInstance().preloadPage(jsHost().getContext().getApplicationContext(), level, minLevel, name, false,
                new PreloadWebViewManager.PreloadConfigCallback() {
                    @Override
                    public void onSuccess(PreloadItem item) {
                        jsCallback();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        jsCallbackErrorMsg(errorMsg);
                    }
                });
    }
}
