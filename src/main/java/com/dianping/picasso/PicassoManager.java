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
        for (String module : COMMON_MODULES) {
            try {
                JsBridgeDispatcher.registerModule(Class.forName(module));
            } catch (ClassNotFoundException e) {
                // not in this build
            }
        }
    }

    /** Common bridge modules whose services come with other parts of the app. */
    private static final String[] COMMON_MODULES = {
            "com.dianping.picasso.commonbridge.BaseModelModule",
            "com.dianping.picasso.commonbridge.CodeLogModule",
            "com.dianping.picasso.commonbridge.DXSDKModule",
            "com.dianping.picasso.commonbridge.HornModule",
            "com.dianping.picasso.commonbridge.MainBoardModule",
            "com.dianping.picasso.commonbridge.MapiModule",
            "com.dianping.picasso.commonbridge.MTABTestModule",
            "com.dianping.picasso.commonbridge.PicassoClientModule",
            "com.dianping.picasso.commonbridge.StasticsModule",
            "com.dianping.picasso.commonbridge.ViewInfoModule",
            "com.dianping.picasso.commonbridge.YodaModule",
            "com.dianping.picassocommonmodules.PicassoUserDefaultModule",
            "com.dianping.picassocommonmodules.PopoverModule",
            "com.dianping.picassocommonmodules.SharkPushModule",
            "com.dianping.picassocommonmodules.UserPushSettingModule",
            "com.dianping.ppbind.BindingModule",
            // account, page statistics and the content detail page's bridges
            "com.dianping.mtcontent.bridge.AccountModule",
            "com.dianping.mtcontent.bridge.PicassoBoxStatisticsModule",
            "com.dianping.mtcontent.bridge.ContentDetailBridge",
            "com.dianping.mtcontent.bridge.CommentListBridge",
            // the page box's mask and navigation modules
            "com.dianping.picassobox.VCMaskModule",
            "com.dianping.picassobox.VCIntentModule",
    };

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
