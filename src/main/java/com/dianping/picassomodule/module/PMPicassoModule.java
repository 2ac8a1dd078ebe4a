/*
 * Routes JS painting calls to host wrappers. Each method checks the host against specific wrapper
 * types, posts that wrapper's painting(argument) to the UI thread, and then writes a "render"
 * debug entry. paintingTab accepts either a tab or a scroll-tab wrapper. sendEvent forwards to any
 * PicassoModuleHostInterface and writes no log. No method here calls the callback, and a host of
 * the wrong type is ignored.
 */
package com.dianping.picassomodule.module;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.VCHost;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.debug.PMDebugModel;
import com.dianping.picassomodule.debug.PicassoModuleLogger;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMContainerHostWrapper;
import com.dianping.picassomodule.utils.PMFragmentHostWrapper;
import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.picassomodule.utils.PMScrollTabHostWrapper;
import com.dianping.picassomodule.utils.PMTabHostWrapper;

import org.json.JSONObject;

/**
 * 容器中Picasso相关模块处理类
 */
@PCSBModule(name = "modulePainting", enabled = true)
public class PMPicassoModule {
    /**
     * 加载模块
     */
    @PCSBMethod
    public void painting(final HostContext host, final JSONObject argument, final JsCallback callback) {
        // Only PMHostWrapper hosts are painted here; any other host makes this call do nothing.
        if (host instanceof PMHostWrapper) {
            final VCHost vc = (VCHost) host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMHostWrapper)host).painting(argument);
                    //picasso debugger
                    log(argument, host);
                }
            });
        }
    }

    /**
     * 切换模块
     */
    @PCSBMethod
    public void paintingTab(final HostContext host, final JSONObject argument, final JsCallback callback) {
        // The tab wrapper is checked first, so a host that is both kinds takes this branch.
        if (host instanceof PMTabHostWrapper) {
            final VCHost vc = (VCHost) host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMTabHostWrapper)host).painting(argument);
                    //picasso debugger
                    log(argument, host);
                }
            });
        } else if (host instanceof PMScrollTabHostWrapper) {
            final VCHost vc = (VCHost) host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMScrollTabHostWrapper)host).painting(argument);
                    //picasso debugger
                    log(argument, host);
                }
            });
        }
    }

    /**
     * 加载容器模块
     */
    @PCSBMethod
    public void paintingContainer(final HostContext host, final JSONObject argument, final JsCallback callback) {
        // Only PMContainerHostWrapper hosts are handled; others are ignored.
        if (host instanceof PMContainerHostWrapper) {
            final VCHost vc = (VCHost) host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMContainerHostWrapper)host).painting(argument);
                    //picasso debugger
                    log(argument, host);
                }
            });
        }
    }


    /**
     * 加载容器中的模块
     */
    @PCSBMethod
    public void paintingModulesVC(final HostContext host, final JSONObject argument, final JsCallback callback) {
        // Only PMFragmentHostWrapper hosts are handled; others are ignored.
        if (host instanceof PMFragmentHostWrapper) {
            final VCHost vc = (VCHost) host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PMFragmentHostWrapper)host).painting(argument);
                    //picasso debugger
                    log(argument, host);
                }
            });
        }
    }

    @PCSBMethod
    public void sendEvent(final HostContext host, final JSONObject argument, final JsCallback callback) {
        // The event is forwarded on the UI thread without a debug entry.
        if (host instanceof PicassoModuleHostInterface) {
            final VCHost vc = (VCHost)host;
            vc.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ((PicassoModuleHostInterface)host).sendEvent(argument);
                }
            });
        }
    }

    private void log(JSONObject argument, HostContext host) {
        // Only debuggable builds log. Title and data are both the pretty-printed argument, the
        // code is fixed at 200, and type "render" sets these entries apart from the "network"
        // entries of mapiRequest.
        if (PicassoManager.isDebuggable()) {
            PMDebugModel debugModel = new PMDebugModel();
            debugModel.title = PicassoModuleLogger.prettyJsonString(argument.toString());
            debugModel.moduleID = host.getHostId();
            debugModel.type = "render";
            debugModel.code = 200;
            // The module name is filled in only when the host's agent is a PicassoAgent.
            if (((PicassoModuleHostInterface) host).getHoloAgent() instanceof PicassoAgent) {
                debugModel.moduleName = ((PicassoModuleHostInterface) host).getHoloAgent().getHostName();
            }
            debugModel.data = PicassoModuleLogger.prettyJsonString(argument.toString());
            PicassoModuleLogger.getInstance().log(debugModel);
        }
    }
}
