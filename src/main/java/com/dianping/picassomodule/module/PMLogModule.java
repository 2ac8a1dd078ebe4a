/*
 * In debug mode, forwards the script's log argument to PicassoModuleLogger as a PMDebugModel
 * marked "log" with code 200 and the host id. Outside debug mode the call does nothing, and no
 * callback is sent in either case.
 */
package com.dianping.picassomodule.module;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.debug.PMDebugModel;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import org.json.JSONObject;

@PCSBModule(a = "moduleLog", b = true)
public class PMLogModule {

    /**
     * One model is refilled and handed to the logger on every call, so moduleName keeps the value
     * from an earlier call when the current agent is not a PicassoAgent.
     */
    private PMDebugModel model = new PMDebugModel();

    @PCSBMethod
    public void log(HostContext host, JSONObject jsonObject, JsCallback callback) {
        if (PicassoManager.isDebuggable()) {
            // The same pretty-printed JSON serves as both title and data.
            model.title = PicassoModuleLogger.prettyJsonString(jsonObject.toString());
            model.moduleID = host.getHostId();
            model.type = "log";
            model.code = 200;
            if (((PicassoModuleHostInterface) host).getHoloAgent() instanceof PicassoAgent) {
                model.moduleName = ((PicassoModuleHostInterface)host).getHoloAgent().getHostName();
            }
            model.data = PicassoModuleLogger.prettyJsonString(jsonObject.toString());
            PicassoModuleLogger.getInstance().log(model);
        }
    }
}
