/*
 * Runs a view controller's page script and paints its layout into a PicassoView. needLayout asks
 * the script for a model on the JS thread, stores it in model, and paints it on the UI thread.
 * Each paint records its cost, and the first one fires the ready listener. View events and child
 * controller calls travel from the UI to the script. Script commands travel to registered views,
 * which are held weakly under their view ids. Activity results go to callbacks added by modules.
 */
package com.dianping.picassocontroller.vc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.R;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.dianping.picasso.view.command.CommandViewInterface;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.debug.PicassoBinaryEncoder;
import com.dianping.picassocontroller.statis.PageStatisListener;
import com.dianping.picassocontroller.widget.BaseNavBar;
import com.dianping.picassocontroller.widget.NavBar;
import com.dianping.picassocontroller.widget.PicassoWidget;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The view controller host: runs a page script's controller and paints the view tree its layout
 * gives into a {@link PicassoView}; view actions go back to the controller, and the controller
 * asks for a new layout with needLayout().
 */
public class PicassoVcListener extends PicassoVCHost implements VCController {
    /** Mode of a controller computed ahead of display (PicassoVCInput): it paints only on demand. */
    public static final int MODE_PRECOMPUTE = 2;

    /**
     * The last layout computed. It is written on the JS thread and is replaced even when nothing
     * gets painted.
     */
    public PicassoModel model;
    /**
     * With MODE_PRECOMPUTE and no view set, layouts are computed and stored but not handed over
     * for painting.
     */
    private int mode;
    private PicassoView picassoView;
    private Callback callback;
    private RenderListener renderListener;
    private PageStatisListener statisticsProvider;
    private PicassoWidget widget;
    /**
     * Weak references, so a registered view that has been collected reads back as null from
     * findView.
     */
    private final Map<String, WeakReference<View>> views = new HashMap<>();
    private final Map<Integer, PicassoView> childViews = new HashMap<>();
    /**
     * Emptied each time a result is delivered, so a callback must be added again for every result
     * it wants.
     */
    private final List<ResultCallback> resultCallbacks = new ArrayList<>();
    /**
     * One pair is added per layout handed to the UI thread, even when paint draws nothing.
     */
    private final List<Pair<Long, Long>> costRecords = new ArrayList<>();
    private Callback readyListener;
    /**
     * Set the first time the ready listener fires, so the listener is told at most once per host.
     */
    private boolean ready;
    private NavBar navWidget;
    private int pageType;

    public PicassoVcListener(Context context, String jsContent, JSONObject initData, JSONObject dimension, String name) {
        super(context, jsContent, initData, dimension, name);
    }

    public PicassoVcListener(Context context, String jsContent, JSONObject initData, JSONObject dimension) {
        this(context, jsContent, initData, dimension, null);
    }

    /** frameSize is the page size in dp. */
    public PicassoVcListener(Context context, String jsContent, Point frameSize, JSONObject initData) {
        // Example: Point(360, 640) gives the dimension {"width":360,"height":640}.
        this(context, jsContent, initData, new JSONBuilder().put("width", frameSize.x).put("height", frameSize.y).toJSONObject(), null);
    }

    /**
     * A box page's controller: runs the page's script and tells the listener, once the script has
     * run, how long it took and whether the controller was made.
     */
    public PicassoVcListener(Context context, PageConfig page, JSONObject initData, JSONObject dimension, final VcLoader.LoadResultListener loadListener) {
        // The page's host id is passed as the name, so it becomes the alias.
        this(context, page.script, initData, dimension, page.hostId);
        final long start = System.currentTimeMillis();
        if (loadListener != null) {
            // Queued on the JS thread after construction. When it runs, created tells whether the
            // script ran and made the controller, and the time counts from construction to this
            // job.
            engine.post(new Runnable() {
                @Override
                public void run() {
                    loadListener.onLoadResult(System.currentTimeMillis() - start, created);
                }
            });
        }
    }

    /** Puts the page's title bar and, under it, the view this controller paints into in the root. */
    public void attach(ViewGroup root) {
        BaseNavBar navBar = new BaseNavBar(getContext());
        root.addView(navBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PicassoView view = new PicassoView(getContext());
        view.setId(R.id.picasso_view);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view's height is still zero before layout, so the bar's minimum height is used to push
        // the painted view below it.
        lp.topMargin = navBar.getMinimumHeight();
        root.addView(view, lp);
        setNavWidget(navBar);
        setPicassoView(view);
    }

    public NavBar navWidget() {
        return navWidget;
    }

    public void setNavWidget(BaseNavBar navWidget) {
        this.navWidget = navWidget;
    }

    public PicassoView picassoView() {
        return picassoView;
    }

    public PicassoModel picassoModel() {
        return model;
    }

    /** Told once, on the UI thread, after the first layout of the page was painted (or found empty). */
    public void setReadyListener(Callback readyListener) {
        this.readyListener = readyListener;
    }

    /** (time painted, layout and paint cost in ms) of each layout, in order. */
    public List<Pair<Long, Long>> costRecords() {
        return costRecords;
    }

    public void setStatis(PageStatisListener statis) {
        setStatisticsProvider(statis);
    }

    public PageStatisListener getStatis() {
        return statisticsProvider;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void onResume() {
        onAppear();
    }

    public void onPause() {
        onDisappear();
    }

    /** Makes the view this controller paints into, inside the given parent. */
    public View createView(ViewGroup parent) {
        PicassoView view = new PicassoView(getContext());
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPicassoView(view);
        return view;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setStatisticsProvider(PageStatisListener statisticsProvider) {
        this.statisticsProvider = statisticsProvider;
    }

    public void setPicassoView(PicassoView picassoView) {
        // A null view is allowed: paint then draws nothing, and in precompute mode the layout is
        // not posted.
        this.picassoView = picassoView;
        if (picassoView != null) {
            picassoView.setVCHost(this);
        }
    }

    public PicassoView getPicassoView() {
        return picassoView;
    }

    public PicassoView getHostView() {
        return picassoView;
    }

    public PicassoView getHost() {
        return picassoView;
    }

    public PicassoView getView() {
        return picassoView;
    }

    public PicassoView getRootView() {
        return picassoView;
    }

    public PicassoView getContainerView() {
        return picassoView;
    }

    public PicassoWidget getWidget() {
        return widget;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The onLoad call is queued on the JS thread before this layout job, so the first model is
        // computed after the script's load handler.
        needLayout();
    }

    @Override
    public void onAppear() {
        super.onAppear();
        // The most recently appeared controller becomes the registry's current one, held weakly so
        // a closed page is not kept alive.
        ControllerRegistry.currentController = new WeakReference<VCController>(this);
        if (statisticsProvider != null && mContext instanceof Activity) {
            statisticsProvider.onPageEnter((Activity) mContext);
        }
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
        if (statisticsProvider != null && mContext instanceof Activity) {
            statisticsProvider.onPageExit((Activity) mContext);
        }
    }

    /** Lays the controller out (on the JS thread) and paints the result on the UI thread. */
    @Override
    public void needLayout() {
        engine.post(new Runnable() {
            @Override
            public void run() {
                // The start time is taken on the JS thread, so the recorded cost covers the
                // layout, the hop to the UI thread and the paint.
                final long start = System.currentTimeMillis();
                final PicassoModel newModel = computeModel();
                // Stored before the precompute check, so a precomputed model is kept for a later
                // paint.
                model = newModel;
                if (mode == MODE_PRECOMPUTE && picassoView == null) {
                    return;
                }
                postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        paint(newModel);
                        // Example: a job that started at 1000 ms and finished painting at 1040 ms
                        // adds (1040, 40).
                        long now = System.currentTimeMillis();
                        costRecords.add(new Pair<>(now, now - start));
                        if (!ready && readyListener != null) {
                            ready = true;
                            readyListener.onReady();
                        }
                    }
                });
            }
        });
    }

    private void paint(PicassoModel newModel) {
        // An empty model from a failed layout leaves the view as it was, and the render listener
        // is only told after a real paint.
        if (picassoView == null || newModel == null || newModel.isNull()) {
            return;
        }
        picassoView.paintModel(newModel);
        if (renderListener != null) {
            renderListener.onRendered();
        }
    }

    /** The controller's current layout; a null model (isNull()) if it has none. Runs on the JS thread. */
    public PicassoModel computeModel() {
        return layout(-1);
    }

    /** The layout of the child controller named by {@code vcId} in the argument. */
    public PicassoModel computeChildVC(final JSONObject argument) {
        // With no argument, or no vcId key, the id is -1, the same as the root controller, so {}
        // lays out the root.
        return layout(argument == null ? -1 : argument.optInt("vcId", -1));
    }

    private PicassoModel layout(final int vcId) {
        // runSync waits for the script's __pcsModel result. A script error is reported and ends as
        // an empty model.
        String json = engine.runSync(new Callable<String>() {
            @Override
            public String call() {
                try {
                    return engine.call("__pcsModel", hostId, vcId);
                } catch (RuntimeException e) {
                    onScriptError(e);
                    return null;
                }
            }
        });
        // Null means the call failed or returned nothing; in that case callers get an empty model
        // rather than null.
        if (json == null) {
            return new PicassoModel();
        }
        try {
            // The JSON text is parsed, encoded into the binary archive form and decoded into a
            // model. Malformed JSON or archive errors are reported and give an empty model.
            byte[] archive = new PicassoBinaryEncoder(new JSONObject(json)).encode().archive();
            return PicassoModel.fromArchive(archive);
        } catch (JSONException | ArchiveException e) {
            onScriptError(e);
            return new PicassoModel();
        }
    }

    public void callControllerMethod(String method, JSONObject args) {
        super.callControllerMethod(method, args);
    }

    public void callChildVCMethod(final int vcId, final String method, final JSONObject args) {
        engine.post(new Runnable() {
            @Override
            public void run() {
                // callControllerMethod uses -1; this instead targets the child controller's vcId.
                invoke(vcId, method, args);
            }
        });
    }

    public void paintChildVC(PicassoModel childModel, int vcId, PicassoView view) {
        // The view is remembered under its id even when the model is empty, so getChildVCView
        // finds it before anything is painted.
        childViews.put(vcId, view);
        if (childModel != null && !childModel.isNull()) {
            view.paintModel(childModel);
        }
    }

    public PicassoView getChildVCView(Integer vcId) {
        return childViews.get(vcId);
    }

    /** Sends a view's action (click, ...) to the handler the layout gave for it. */
    public void dispatchViewEvent(final PicassoModel viewModel, final String action, final JSONObject params) {
        // The view's id ties the event to its handler in the script; script errors are reported,
        // not thrown, on the JS thread.
        engine.post(new Runnable() {
            @Override
            public void run() {
                try {
                    engine.call("__pcsViewEvent", hostId, viewModel.viewId, action, params == null ? null : params.toString());
                } catch (RuntimeException e) {
                    onScriptError(e);
                }
            }
        });
    }

    /** A command the script sent to one of its views; carried out on the UI thread. */
    public void handleViewCommand(final String viewId, final JSONObject command) {
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The command is dropped without notice if the view is gone or has no model tag,
                // if its type has no command-capable wrapper, or if command is null.
                View view = findView(viewId);
                Object model = view == null ? null : view.getTag(R.id.id_picasso_model);
                BaseViewWrapper wrapper = model instanceof PicassoModel ? PicassoViewMap.getViewWrapper(((PicassoModel) model).type) : null;
                if (!(wrapper instanceof CommandViewInterface) || command == null) {
                    return;
                }
                try {
                    // The command JSON is encoded into the binary archive and read back with the
                    // wrapper's own decoding factory, so each view type decodes its own command
                    // shape.
                    Unarchived archive = new Unarchived(new PicassoBinaryEncoder(command).encode().archive());
                    Object viewCommand = archive.readObject(((CommandViewInterface) wrapper).getCommandViewDecodingFactory());
                    if (viewCommand instanceof BaseViewCommandModel) {
                        wrapper.handleCommandView(view, (BaseViewCommandModel) viewCommand, (PicassoModel) model);
                    }
                } catch (ArchiveException e) {
                    onScriptError(e);
                }
            }
        });
    }

    public void registerView(View view, String viewId) {
        if (viewId != null) {
            views.put(viewId, new WeakReference<>(view));
        }
    }

    /** Hands a view whose node carries statistics to the page's exposure and click tracking. */
    public void trackView(View view, PicassoModel model) {
        // Views whose model has no statistics text are not tracked; model must not be null.
        if (statisticsProvider != null && !TextUtils.isEmpty(model.statisticsInfo)) {
            statisticsProvider.onViewExpose(hostId, view, model.statisticsInfo);
            statisticsProvider.onViewClick(hostId, view, model.statisticsInfo);
        }
    }

    public void bindView(View view, String viewId) {
        registerView(view, viewId);
    }

    public View findView(String viewId) {
        WeakReference<View> ref = viewId == null ? null : views.get(viewId);
        return ref == null ? null : ref.get();
    }

    public View findViewByViewId(String viewId) {
        return findView(viewId);
    }

    public View findViewById(String viewId) {
        return findView(viewId);
    }

    public void addResultCallback(ResultCallback resultCallback) {
        resultCallbacks.add(resultCallback);
    }

    /** Hands an activity result on to the callbacks modules added (each gets it once). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is copied and emptied before calling out, so a callback added during delivery
        // waits for the next result.
        List<ResultCallback> pending = new ArrayList<>(resultCallbacks);
        resultCallbacks.clear();
        for (ResultCallback resultCallback : pending) {
            resultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // super only queues the script-side teardown, while the callbacks and the view map are
        // emptied at once on the calling thread.
        super.onDestroy();
        resultCallbacks.clear();
        views.clear();
    }

    public interface Callback {
        void onReady();
    }

    public interface RenderListener {
        void onRendered();
    }

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
