package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picassocontroller.jse.JSEngineManager;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Runs one page script's controller in the JS engine: the script is loaded when the host is made,
 * and the host's lifecycle and method calls go to the controller on the JS thread.
 */
public class PicassoHost extends PCSHost {
    private static final String TAG = "PicassoHost";

    public String alias;
    protected final JSEngineManager.JSEngine engine;
    protected ExceptionCatcher exceptionCatcher;
    protected boolean created;
    /** The error of loading the script, kept for a catcher set after it happened. */
    private volatile Exception loadError;

    public PicassoHost(Context context, final String jsContent, final JSONObject initData, final JSONObject dimension, String name) {
        super(context);
        this.alias = name;
        engine = JSEngineManager.getInstance(context).getEngine();
        ControllerRegistry.register(this, hostId);
        if (TextUtils.isEmpty(jsContent)) {
            return;
        }
        engine.post(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.call("__pcsCreate", hostId, initData == null ? "{}" : initData.toString(),
                            dimension == null ? "{}" : dimension.toString(), jsContent);
                    created = true;
                } catch (RuntimeException e) {
                    loadError = e;
                    onScriptError(e);
                }
            }
        });
    }

    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
        Exception error = loadError;
        if (error != null && exceptionCatcher != null) {
            loadError = null;
            exceptionCatcher.catchException(error);
        }
    }

    protected void onScriptError(Exception e) {
        Log.e(TAG, alias + ": " + e.getMessage());
        if (exceptionCatcher != null) {
            exceptionCatcher.catchException(e);
        }
    }

    /** Calls a controller method on the JS thread and returns its result as JSON text. */
    protected String invoke(final int vcId, final String method, final Object args) {
        if (!created) {
            return null;
        }
        try {
            return engine.call("__pcsInvoke", hostId, vcId, method, args == null ? null : args.toString());
        } catch (RuntimeException e) {
            onScriptError(e);
            return null;
        }
    }

    public void callControllerMethod(String method) {
        callControllerMethod(method, null);
    }

    public void callControllerMethod(final String method, final Object args) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                invoke(-1, method, args);
            }
        });
    }

    /** Calls a controller method and waits for it, from any thread. */
    public String syncCallControllerMethod(final String method) {
        return engine.runSync(new Callable<String>() {
            @Override
            public String call() {
                return invoke(-1, method, null);
            }
        });
    }

    public void onLoad() {
        callControllerMethod("dispatchOnLoad");
    }

    public void onAppear() {
        callControllerMethod("dispatchOnAppear");
    }

    public void onDisappear() {
        callControllerMethod("dispatchOnDisappear");
    }

    public void onDestroy() {
        ControllerRegistry.unregister(this);
        engine.post(new Runnable() {
            @Override
            public void run() {
                invoke(-1, "dispatchOnDestroy", null);
                if (created) {
                    engine.call("__pcsDestroy", hostId);
                    created = false;
                }
                destroyModules();
            }
        });
    }

    /** The script asked to be laid out again; hosts that show views override this. */
    public void needLayout() {
    }
}
