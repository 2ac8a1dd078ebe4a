package com.dianping.picassocontroller;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassocontroller.jse.JSEngineManager;

/**
 * Script libraries page bundles load by name with require(name) (CommonJS style: the library
 * fills module.exports).
 */
public class JsModuleManager {

    public static void registerModule(final String name, final String source) {
        final JSEngineManager.JSEngine engine = JSEngineManager.getInstance(PicassoEnvironment.globalContext).getEngine();
        engine.post(new Runnable() {
            @Override
            public void run() {
                engine.call("__pcsRegisterLib", name, source);
            }
        });
    }
}
