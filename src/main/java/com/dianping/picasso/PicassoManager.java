package com.dianping.picasso;

import android.content.Context;

import com.dianping.picasso.commonbridge.CityHomeModule;
import com.dianping.picasso.commonbridge.ClipboardManagerModule;
import com.dianping.picassocontroller.annotation.JsBridgeDispatcher;
import com.dianping.picassocontroller.debug.DebugConfig;

/**
 * Sets the page runtime up at app start and answers its debug switches.
 */
public class PicassoManager {

    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PicassoEnvironment.globalContext = app;
        ParsingJSHelper.sContext = app;
        PicassoEnvironment.getPicassoEnvironment(app);
        // the common bridge modules page scripts call
        JsBridgeDispatcher.registerModule(CityHomeModule.class);
        JsBridgeDispatcher.registerModule(ClipboardManagerModule.class);
    }

    /** A debug server session is on. */
    public static boolean isDebugMode() {
        return DebugConfig.mode == DebugConfig.DebugMode.DEBUG_ON;
    }

    public static boolean isDebuggable() {
        return PicassoEnvironment.globalContext != null
                && PicassoEnvironment.getPicassoEnvironment(PicassoEnvironment.globalContext).isDebug;
    }

    /** Points debug mode at a debug server (debuggable builds only). */
    public static void startDebugServiceDomain(String domain) {
        if (isDebuggable()) {
            DebugConfig.debugServerUrl = domain;
            DebugConfig.mode = DebugConfig.DebugMode.DEBUG_ON;
        }
    }
}
