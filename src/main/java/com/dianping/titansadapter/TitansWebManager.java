package com.dianping.titansadapter;

import android.os.Build;

import com.dianping.titans.js.JsHandlerFactory;
import com.sankuai.meituan.android.knb.KNBWebManager;

/**
 * Plugs the app's performer into the bridge: each of its calls becomes a bridge method.
 */
public final class TitansWebManager {

    private static AbstractJSBPerformer sPerformer;

    private TitansWebManager() {
    }

    public static void init(AbstractJSBPerformer performer) {
        sPerformer = performer;
        for (String method : PerformerJsHandler.METHODS) {
            JsHandlerFactory.register(method, PerformerJsHandler.class);
        }
    }

    static AbstractJSBPerformer performer() {
        return sPerformer;
    }

    /**
     * What the container adds to the web view's user agent.
     */
    public static String ua() {
        KNBWebManager.IEnvironment env = KNBWebManager.getEnvironment();
        return "TitansX/11.19.14 KNB/1.0 android/" + Build.VERSION.RELEASE
                + (env == null ? "" : " " + env.getKNBAppId());
    }
}
