/*
 * Lets JS code write error-level and info-level entries to CodeLogger, each tagged with this class
 * and the caller's category; neither method calls the callback.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.vc.HostContext;

@PCSBModule(a = "codeLog")
@Keep
public class CodeLogModule{

    @PCSModel
    @Keep
    public static class CodeLoggerArgument {
        /**
         * Calls with a null argument or an empty message write nothing.
         */
        public String message;
        /**
         * Passed through to CodeLogger as given, with no check, so it may be null.
         */
        public String category;
    }

    @PCSBMethod(a = "e")
    @Keep
    public void e(HostContext hostContext, CodeLoggerArgument arguement, com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
        if(arguement != null && !TextUtils.isEmpty(arguement.message))
            com.dianping.codelog.CodeLogger.error(CodeLogModule.class, arguement.category, arguement.message);
    }

    @PCSBMethod(a = "i")
    @Keep
    public void i(HostContext hostContext, CodeLoggerArgument arguement, com.dianping.picassocontroller.bridge.JsCallback jsCallback) {
        if(arguement != null && !TextUtils.isEmpty(arguement.message))
            com.dianping.codelog.CodeLogger.info(CodeLogModule.class, arguement.category, arguement.message);
    }
}
