/*
 * Entry point the JS engine calls to run a bridge method; it forwards the JS arguments to
 * JsBridgeDispatcher.invoke and returns its result.
 */
package com.dianping.picassocontroller.bridge;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.JsBridgeDispatcher;

/**
 * JsCore执行容器方法的处理类
 */
public class JsExecInterface extends JavaScriptInterface {

    @Override
    public Value exec(Value[] args) {

        Value ret;

        try {
            // Needs at least five arguments: slots 0, 1, 2 and 4 are read as strings and slot 3 is
            // passed as a raw Value.
            ret = JsBridgeDispatcher.invoke(args[0].string(), args[1].string(), args[2].string(), args[3], args[4].string());
        } catch (Exception e) {
            // Any exception, including too few arguments, is printed and turned into a false
            // Value.
            e.printStackTrace();
            ret = new Value(false);
        }

        return ret;
    }
}
