/*
 * Builds one sample debug model, points the logger instance at a host and port, and hands it the
 * model to send.
 */
package com.dianping.picassomodule.debug;

public class SocketTest {
    public static void main(String[] args) {
        PMDebugModel model = new PMDebugModel();
        model.code = 200;
        model.moduleID = "286";
        model.moduleName = "GCEduModules/picasso_education_head_module_module";
        model.msg = "";
        model.data = "hahahahahah";
        model.title = "/edu/edushophead23.bin";
        model.type = "network";

        PicassoModuleLogger.getInstance().setArguments("172.22.217.196", 6969);
        PicassoModuleLogger.getInstance().log(model);
    }
}
