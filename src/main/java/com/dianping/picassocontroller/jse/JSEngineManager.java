/*
 * Owns a single Rhino engine that runs on a dedicated HandlerThread named picasso-js. The engine
 * is built inside runSync on that thread: it enters a Rhino Context there, creates the global
 * scope, evaluates the bundled picasso-vc.js and then exposes four native functions to scripts.
 * Values cross the boundary through toValue (Rhino to Value) and toJs (Value to Rhino), with
 * objects and arrays carried as JSON text. Other threads reach the engine through post, which does
 * not wait, or runSync, which blocks for a result.
 */
package com.dianping.picassocontroller.jse;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.bridge.JsExecInterface;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ConsString;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The one JS engine of the app (Rhino, interpreted) and the thread page scripts run on.
 */
public class JSEngineManager {
    private static JSEngineManager instance;
    private final JSEngine engine = new JSEngine();

    /**
     * The context argument is not used; the first call creates the engine and its thread, and
     * later calls return the same one.
     */
    public static synchronized JSEngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new JSEngineManager();
        }
        return instance;
    }

    public JSEngine getEngine() {
        return engine;
    }

    public static class JSEngine {
        private final Handler handler;
        private org.mozilla.javascript.Context cx;
        private ScriptableObject scope;

        JSEngine() {
            HandlerThread thread = new HandlerThread("picasso-js");
            thread.start();
            handler = new Handler(thread.getLooper());
            // Setup runs on the new thread because Rhino binds an entered Context to the thread
            // that entered it. The constructor blocks until setup ends, and a failure surfaces as
            // a RuntimeException.
            runSync(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    cx = org.mozilla.javascript.Context.enter();
                    // Level −1 selects Rhino's interpreter instead of generating JVM bytecode,
                    // which Android cannot load.
                    cx.setOptimizationLevel(-1);
                    cx.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
                    scope = cx.initStandardObjects();
                    // picasso-vc.js is evaluated before the interfaces are injected, so its
                    // top-level code cannot call them while it loads.
                    evaluate(readResource("picasso-vc.js"), "picasso-vc.js");
                    injectJavaScriptInterface("__pcsExec", new JsExecInterface());
                    injectJavaScriptInterface("__pcsNeedLayout", new JavaScriptInterface() {
                        @Override
                        public Value exec(Value[] args) {
                            // Each of these three callbacks takes the host id as its first
                            // argument and does nothing when the host is missing or of another
                            // type; all return an empty Value.
                            HostContext host = ControllerRegistry.findHost(args[0].string());
                            if (host instanceof PicassoHost) {
                                ((PicassoHost) host).needLayout();
                            }
                            return new Value();
                        }
                    });
                    injectJavaScriptInterface("__pcsViewCommand", new JavaScriptInterface() {
                        @Override
                        public Value exec(Value[] args) {
                            HostContext host = ControllerRegistry.findHost(args[0].string());
                            // __pcsViewCommand expects (hostId, command, params object); params
                            // that are not an object are ignored.
                            if (host instanceof PicassoVcListener && args[2].object() instanceof JSONObject) {
                                ((PicassoVcListener) host).handleViewCommand(args[1].string(), (JSONObject) args[2].object());
                            }
                            return new Value();
                        }
                    });
                    injectJavaScriptInterface("__pcsSendMsg", new JavaScriptInterface() {
                        @Override
                        public Value exec(Value[] args) {
                            HostContext host = ControllerRegistry.findHost(args[0].string());
                            if (host instanceof PicassoVCHost && args[1].object() instanceof JSONObject) {
                                ((PicassoVCHost) host).receiveMsg((JSONObject) args[1].object());
                            }
                            return new Value();
                        }
                    });
                    return null;
                }
            });
        }

        public Handler getHandler() {
            return handler;
        }

        public boolean isJsThread() {
            return Looper.myLooper() == handler.getLooper();
        }

        /**
         * On the JS thread the task runs inline, before post returns; from any other thread it is
         * queued.
         */
        public void post(Runnable runnable) {
            if (isJsThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }

        /** Runs on the JS thread and waits for the result (directly when already there). */
        public <T> T runSync(Callable<T> task) {
            try {
                // Running inline on the JS thread avoids waiting on a future that sits behind the
                // current task in the same queue, which would never complete.
                if (isJsThread()) {
                    return task.call();
                }
                FutureTask<T> future = new FutureTask<>(task);
                handler.post(future);
                return future.get();
            } catch (java.util.concurrent.ExecutionException e) {
                // The task's own exception is unwrapped from ExecutionException; checked
                // exceptions, including interruption while waiting, are wrapped in
                // RuntimeException.
                throw asRuntime(e.getCause());
            } catch (Exception e) {
                throw asRuntime(e);
            }
        }

        private static RuntimeException asRuntime(Throwable t) {
            return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        }

        public Object evaluate(String source, String name) {
            // Uses cx, which was entered on the JS thread.
            return cx.evaluateString(scope, source, name, 1, null);
        }

        /**
         * Calls a global function on the JS thread; a string or number result comes back as a
         * String, anything else as null.
         */
        public String call(String function, Object... args) {
            // Any result that is neither null nor undefined is converted with Rhino's toString, so
            // a returned 3 becomes "3" and true becomes "true".
            Object result = ScriptableObject.callMethod(cx, scope, function, args);
            return result == null || result instanceof Undefined ? null : org.mozilla.javascript.Context.toString(result);
        }

        /** Makes a native function callable from scripts under the given global name. */
        public void injectJavaScriptInterface(String name, final JavaScriptInterface function) {
            // The wrapper converts each JS argument to a Value, calls the native function and
            // converts its result back, so a native function never sees Rhino types.
            ScriptableObject.putProperty(scope, name, new BaseFunction() {
                @Override
                public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Value[] values = new Value[args.length];
                    for (int i = 0; i < args.length; i++) {
                        values[i] = toValue(cx, scope, args[i]);
                    }
                    return toJs(cx, scope, function.exec(values));
                }
            });
        }

        private static Value toValue(org.mozilla.javascript.Context cx, Scriptable scope, Object arg) {
            if (arg == null || arg instanceof Undefined) {
                return new Value();
            }
            if (arg instanceof Boolean) {
                return new Value((Boolean) arg);
            }
            if (arg instanceof Number) {
                return new Value(((Number) arg).doubleValue());
            }
            if (arg instanceof String || arg instanceof ConsString) {
                return new Value(arg.toString());
            }
            // Anything else, such as an object or array, goes through JSON.stringify; text
            // starting with [ is read as an array and any other text as an object. If that parse
            // fails, the stringified text is passed on as a plain string.
            String json = String.valueOf(NativeJSON.stringify(cx, scope, arg, null, null));
            try {
                return json.startsWith("[") ? new Value(new JSONArray(json)) : new Value(new JSONObject(json));
            } catch (Exception e) {
                return new Value(json);
            }
        }

        private static Object toJs(org.mozilla.javascript.Context cx, Scriptable scope, Value value) {
            Object o = value == null ? null : value.object();
            if (o instanceof JSONObject || o instanceof JSONArray) {
                try {
                    // JSON values are re-parsed into native JS objects and arrays; malformed text
                    // yields null.
                    return new JsonParser(cx, scope).parseValue(o.toString());
                } catch (JsonParser.ParseException e) {
                    return null;
                }
            }
            if (o instanceof byte[]) {
                return org.mozilla.javascript.Context.javaToJS(o, scope);
            }
            // Other values, such as strings, Booleans and Doubles, are returned unchanged.
            return o;
        }

        private static String readResource(String name) throws java.io.IOException {
            // The name is resolved relative to this class's package, and the whole stream is
            // decoded as UTF-8; the stream is closed even if reading fails.
            InputStream in = JSEngineManager.class.getResourceAsStream(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
