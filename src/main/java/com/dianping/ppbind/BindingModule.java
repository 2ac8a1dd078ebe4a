/*
 * Exposes view-binding operations to script callers and keeps one binding core per host id in
 * binderCoreMap. prepare, bind, unbind and unbindAll hand their work to a single lazily started
 * HandlerThread, so those tasks run one at a time in the order they were posted. bind alone waits,
 * for up to two seconds, to return the token the core produces. prepareInternal builds a host's
 * core on first use, giving it six named binding factories and a platform manager from
 * createPlatformManager, whose view finder turns string refs into views through a chain of
 * fallbacks. getComputedStyle runs on the calling thread and reports a view's current transform,
 * opacity and colors as JSON.
 */
package com.dianping.ppbind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.bindingx.core.a;
import com.alibaba.android.bindingx.core.c;
import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.t;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.widget.WrapperView;
import com.dianping.ppbind.internal.PropertyBinder;
import com.dianping.xpbinderagent.XpbInnerViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(a = "Pbinding")
@Keep
public class BindingModule {
    /**
     * Ref that the view finder resolves to the activity's RecyclerView with resource id
     * pagecontainer_recyclerview, tried only after the core and the binder_customer prefix give no
     * view.
     */
    private final String SheildTag = "PModuleContainer";
    /**
     * Created on the first executeAsynchronously call and reused after that, so every posted task
     * shares one thread and one queue.
     */
    WorkerThread2 mWorkerThread = null;
    /**
     * Holds one core per host id and is synchronized because it is read and written on the worker
     * thread and also on whichever thread calls getComputedStyle.
     */
    Map<String, a> binderCoreMap = Collections.synchronizedMap(new HashMap<String, a>());

    /**
     * Synchronized so that the worker thread and getComputedStyle's caller cannot both find no
     * core for the same host and build two. A null host context or a core already in the map makes
     * this a no-op.
     */
    private synchronized void prepareInternal(HostContext hostContext) {
        if (hostContext == null) {
            return;
        }
        a binderCore = binderCoreMap.get(hostContext.getHostId());
        if (binderCore != null) {//已创建
            return;
        }
        e bindingxPlatformManager = createPlatformManager(hostContext);
        binderCore = new a(bindingxPlatformManager);
        // Each of the six names below gets a factory that constructs the matching binding class
        // from the context, manager and props it receives. "watch" maps to EmptyBinding and
        // "extend" maps to PageBinding.
        binderCore.a("scroll", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new ScrollBinding(cxt, manager, props);
            }
        });
        binderCore.a("input", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new InputBinder(cxt, manager, props);
            }
        });
        binderCore.a("pagechanged", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new PageChangedBinder(cxt, manager, props);
            }
        });
        binderCore.a("update", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new UpdateBinder(cxt, manager, props);
            }
        });
        binderCore.a("watch", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new EmptyBinding(cxt, manager, props);
            }
        });
        binderCore.a("extend", new a.b<c, Context, e>() {
            @Override
            public c a(@NonNull Context cxt, @NonNull e manager, Object... props) {
                return new PageBinding(cxt, manager, props);
            }
        });
        // The core is stored only after all factories are registered, so a half-configured core
        // never appears in the map.
        binderCoreMap.put(hostContext.getHostId(), binderCore);
    }

    @PCSBMethod(a = "prepare")
    @Keep
    public void prepare(final HostContext hostContext, Map<String, Object> params) {
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                prepareInternal(hostContext);
            }
        });
    }

    @PCSBMethod(a = "bind")
    @Keep
    public Value bind(final HostContext hostContext, final BindArgument arg, final JsCallback jsCallback) {
        // Counted down in the finally block, so the caller is released as soon as the task ends,
        // even when it throws.
        final CountDownLatch mCountDownLatch = new CountDownLatch(1);
        final List<String> results = new ArrayList<>(2);
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("BindingDebug", "bind");
                    // Makes sure the core exists even when prepare was never called.
                    prepareInternal(hostContext);
                    Map<String, Object> dest = new HashMap<String, Object>();
                    // arg.args must be a JSON object string. JSONObject parses it first and throws
                    // on bad input, which leaves results empty. Gson then turns it into a HashMap,
                    // in which JSON numbers come back as Double values.
                    JSONObject obj = new JSONObject(arg.args);
                    dest = new Gson().fromJson(obj.toString(), dest.getClass());
                    a bindCore = binderCoreMap.get(hostContext.getHostId());
                    if (bindCore != null) {
                        String tk = bindCore.a(hostContext.getContext(), null, dest, new a.a_2() {
                            @Override
                            public void a(Object data) {
                                JSONObject result = new JSONObject((Map) data);
                                jsCallback.sendAction(result);
                            }
                        });
                        results.add(tk);
                    } else {
                        results.add("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mCountDownLatch.countDown();
                }
            }
        });
        try {
            // The exception from await is swallowed, and results is read whether or not the task
            // finished in time.
            mCountDownLatch.await(2000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }
        String result = null;
        if (results.size() > 0) {
            result = results.get(0);
        }
        Log.e("BindingDebug", String.valueOf(result));
        return new Value(result);
    }

    @PCSBMethod(a = "unbind")
    @Keep
    public void unbind(final HostContext hostContext, final BindArgument arg) {
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                if (binderCoreMap == null) {
                    return;
                }
                a bindCore = binderCoreMap.get(hostContext.getHostId());
                if (bindCore == null) {
                    return;
                }
                try {
                    Map<String, Object> dest = new HashMap<String, Object>();
                    JSONObject obj = new JSONObject(arg.args);
                    dest = new Gson().fromJson(obj.toString(), dest.getClass());
                    bindCore.a(dest);
                    bindCore.b();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @PCSBMethod(a = "unbindAll")
    @Keep
    public void unbindAll(final HostContext hostContext) {
        executeAsynchronously(new Runnable() {
            @Override
            public void run() {
                if (binderCoreMap == null) {
                    return;
                }
                binderCoreMap.remove(hostContext.getHostId()).b();
            }
        });
    }

    @PCSBMethod(a = "supportFeatures")
    @Keep
    public Value supportFeatures() {
        // Returns a fixed list that does not follow the factories registered in prepareInternal.
        return new Value("pan,orientation,timing,scroll");
    }

    @PCSBMethod(a = "getComputedStyle")
    @Keep
    public Value getComputedStyle(HostContext hostContext, String tagName) {
        prepareInternal(hostContext);
        JSONObject results = new JSONObject();
        a binderCore = binderCoreMap.get(hostContext.getHostId());
        if (binderCore == null) {
            return new Value();
        }
        e bindingxPlatformManager = binderCore.a();
        if (bindingxPlatformManager == null) {
            return new Value();
        }
        e.b convertor = bindingxPlatformManager.a();
        e.c target = bindingxPlatformManager.b();

        View dest = target.a(tagName);
        if (dest == null) {
            return new Value(results);
        }

        try {
            results.put("translateX", convertor.b(dest.getTranslationX()));
            results.put("translateY", convertor.b(dest.getTranslationY()));
            results.put("rotateX", t.a(dest.getRotationX()));
            results.put("rotateY", t.a(dest.getRotationY()));
            results.put("rotateZ", t.a(dest.getRotation()));
            // Scale and opacity are stored as the raw view values, while translation and rotation
            // go through converters.
            results.put("scaleX", dest.getScaleX());
            results.put("scaleY", dest.getScaleY());
            results.put("opacity", dest.getAlpha());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // the color is read from a ColorDrawable background; other backgrounds report black
        Drawable background = dest.getBackground();
        if (background != null) {
            int color = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.BLACK;
            // Alpha is scaled to 0..1 while red, green and blue stay in 0..255. For example,
            // 0x80FF0000 gives rgba(255,0,0,0.501961), because %f prints six decimals, and the
            // decimal separator follows the default locale.
            double a = (double) Color.alpha(color) / 255.0d;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            try {
                results.put("background-color", String.format(Locale.getDefault(), "rgba(%d,%d,%d,%f)", r, g, b, a));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a TextView or one of its subclasses adds a "color" key, taken from the current text
        // color and formatted like the background.
        if (dest instanceof TextView) {
            int color = ((TextView) dest).getCurrentTextColor();
            double a = (double) Color.alpha(color) / 255.0d;
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            try {
                results.put("color", String.format(Locale.getDefault(), "rgba(%d,%d,%d,%f)", r, g, b, a));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Value(results);
    }

    /**
     * Builds the platform manager for one host from three callbacks, all of which close over
     * hostContext: a view finder, a property updater and a dp/px convertor.
     */
    private e createPlatformManager(final HostContext hostContext) {
        return new e.a()
                .a(hostContext.getHostId())
                .a(new e.c() {
                    @Override
                    @Nullable
                    public View a(String sourceRef, Object... objects) {
                        // Any exception thrown while resolving is logged and turns into a null
                        // result.
                        try {
                            boolean isInner = false;
                            // A Boolean first extra argument asks for a wrapper's inner view
                            // instead of the wrapper itself; any other extra leaves isInner false.
                            if (objects != null && objects.length > 0 && objects[0] instanceof Boolean) {
                                isInner = (boolean) objects[0];
                            }
                            String ref = sourceRef.trim();

                            View result = null;
                            a binderCore = binderCoreMap.get(hostContext.getHostId());
                            if (binderCore != null) {
                                // The core is asked first, with the host id and the ref, and the
                                // fallbacks below run only when it yields null.
                                result = binderCore.a(hostContext.getHostId(), ref);
                            }
                            if (result == null) {
                                if (ref.contains(".")) {
                                    // Only the first two dot-separated parts are used; for
                                    // example, "binder_customer.avatar" gives pcsTag
                                    // "binder_customer" and viewId "avatar". The custom lookup
                                    // applies only when the host context implements
                                    // CustomViewFinder.
                                    String pcsTag = ref.split("\\.")[0];
                                    String viewId = ref.split("\\.")[1];
                                    if (pcsTag != null && pcsTag.equals("binder_customer") && hostContext instanceof CustomViewFinder) {
                                        result = ((CustomViewFinder) hostContext).findCustomView(viewId, objects);
                                    }
                                }

                                if (result == null && ref.equals(SheildTag) && hostContext.getContext() instanceof Activity) {
                                    // The id is looked up by name in the application's package at
                                    // run time, and a view that is not a RecyclerView is
                                    // discarded.
                                    int id = hostContext.getContext().getResources().getIdentifier("pagecontainer_recyclerview", "id",
                                            hostContext.getContext().getApplicationContext().getPackageName());
                                    result = ((Activity) hostContext.getContext()).findViewById(id);
                                    if (!(result instanceof RecyclerView)) {
                                        result = null;
                                    }
                                }

                                //picasso视图语法 ${tagName}
                                if (result == null) {
                                    if (hostContext instanceof PicassoVcListener) {
                                        result = ((PicassoVcListener) hostContext).getPicassoView().viewWithTag(ref);
                                    }
                                }
                                if (result == null) {
                                    d.c("can not find the view with tag:" + ref);
                                } else {
                                    d.c("find the view with tag:" + ref);
                                }
                                // A view found through a fallback is handed back to the core
                                // together with its ref, ahead of the core query above on later
                                // lookups.
                                if (result != null && binderCore != null) {
                                    binderCore.a(hostContext.getHostId(), ref, result);
                                }
                            }
                            // Inner unwrapping returns before the ViewResolver step, so an
                            // unwrapped inner view is never passed to resolveView.
                            if (result != null && isInner) {
                                if (result instanceof WrapperView) {
                                    return ((WrapperView) result).getInnerView();
                                }
                                if (result instanceof XpbInnerViewHolder && ((XpbInnerViewHolder) result).getXpbInnerView() != null) {//分层
                                    return ((XpbInnerViewHolder) result).getXpbInnerView().get();
                                }
                            }

                            // When the context implements ViewResolver, it gets the last say and
                            // may return a different view.
                            if (result != null && hostContext.getContext() instanceof ViewResolver) {
                                result = ((ViewResolver) hostContext.getContext()).resolveView(result);
                            }
                            return result;

                        } catch (Exception e) {
                            d.a("findViewWithTag  error", e);
                        }
                        return null;
                    }
                })
                .a(new e.d() {
                    @Override
                    public void a(@NonNull View target, @NonNull String property, @NonNull Object step, @NonNull e.b convertor, @NonNull Map<String, Object> extra, Object... objects) {
                        // Properties are applied only when the context is an Activity and the
                        // first extra argument is a non-empty String trigger type; otherwise the
                        // update is dropped.
                        String triggerType = null;
                        if (objects != null && objects.length >= 1 && objects[0] instanceof String) {
                            triggerType = (String) objects[0];
                        }
                        if (hostContext.getContext() instanceof Activity) {
                            if (!TextUtils.isEmpty(triggerType)) {
                                PropertyBinder.bindProperty(target, step, property, convertor, extra, hostContext);
                            }
                        }
                    }
                })
                .a(new e.b() {

                    @Override
                    public double a(double value, Object... objects) {
                        return DimensionUtils.dpToPx(hostContext.getContext(), value);
                    }

                    @Override
                    public double b(double value, Object... objects) {
                        return DimensionUtils.pxToDp(hostContext.getContext(), value);
                    }
                }).a();
    }

    /**
     * Posts a task to the binder worker thread.
     *
     * @param r the task to run off the main thread; ignored when null
     */
    private void executeAsynchronously(@Nullable Runnable r) {
        // Starts the worker thread on first use; later tasks queue behind earlier ones on that one
        // thread.
        if (mWorkerThread == null) {
            mWorkerThread = new WorkerThread2("binder-thread");
        }
        mWorkerThread.postTask(r);
    }

    /**
     * A HandlerThread whose Handler is bound to its own looper. Each posted task is wrapped so
     * that an exception is logged instead of ending the thread.
     */
    static class WorkerThread2 extends HandlerThread {
        private Handler handler;

        WorkerThread2(String name) {
            // start() must come before getLooper(), which waits for the started thread to prepare
            // its looper and returns null for a thread that was never started.
            super(name);
            start();
            handler = new Handler(getLooper());
        }

        void postTask(final Runnable task) {
            // Null tasks, and tasks posted after the thread has stopped, are dropped without
            // error.
            if (task != null && handler != null && isAlive()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Exception e) {
                            d.a("unexpected internal error", e);
                        }
                    }
                });
            }
        }


        @Override
        public boolean quit() {

            if (handler != null) {
                // Pending tasks are removed before the looper quits, so queued work is discarded
                // instead of run.
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }
    }


    /**
     * Holds the script arguments; args carries the JSON object string that bind and unbind parse
     * into a map.
     */
    @PCSModel
    @Keep
    public static class BindArgument {
        public String args;
    }
}
