/*
 * Measures a page's first meaningful paint by how much of the visible window its laid-out views
 * cover. A page start resets the state and schedules a 20-second timeout. Showing the page
 * attaches a global-layout listener to the decor view. Each layout pass marks the covered pixel
 * columns and rows in two byte masks, turns them into width and height fill percentages, and asks
 * FmpJudge whether the page is stable; a touch, a text change, the timeout or the page exit can
 * also end the measurement. The stage reached is passed to FmpManager, and page exit tears
 * everything down.
 */
package com.meituan.android.fmp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meituan.android.fmp.bean.FillRateJudgeBean;
import com.meituan.android.fmp.horn.FmpHornConfig;
import com.meituan.android.fmp.test.online.FmpOnlineTracker;
import com.meituan.android.fmp.utils.test.FillRateGridView;
import com.meituan.android.fmp.utils.test.FmpDebugView;
import com.meituan.android.fmp.utils.test.FrameRateMonitor;
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoser;
import com.meituan.metrics.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * FMP计算方式，采用页面填充率的方式
 */
public final class FmpMonitor {
    /**
     * Global switch; when false no debug views are created, and any that exist are removed on the
     * next layout pass.
     */
    public static boolean debugEnabled = false;
    public FillRateGridView overlayView;
    public FmpDebugView debugPanel;
    /**
     * Wall-clock start of the page; every FMP time is the last fill-rate growth time minus this
     * value.
     */
    public long startTime;
    public long startUptime;
    /**
     * Weak so the monitor does not keep a finished activity alive; the FMP result is set only
     * while it still resolves.
     */
    protected WeakReference<Activity> activityRef;
    private static final String TAG = FmpMonitor.class.getSimpleName();
    private static FmpMonitor instance;
    /**
     * 不支持FMP的Class名单
     */
    private static Set<Class<? extends Object>> unsupportedClasses = new HashSet<>();
    /**
     * Views of these classes, or their subclasses, count as one rendered leaf, and their children
     * are not traversed.
     */
    private static Set<Class<? extends Object>> containerClasses = new HashSet<>();
    private FrameRateMonitor debugController;

    //这里只列出类名, 运行时按名加载
    private static final List<String> unsupportedViewNames = Arrays.asList(
            "com.facebook.react.ReactRootView",
            "android.view.SurfaceView",
            "android.view.TextureView",
            "android.webkit.WebView");

    /**
     * Matched by exact class name, so subclasses of these views still count as content.
     */
    private static final List<String> skeletonViewNames = Arrays.asList(
            "com.meituan.android.mrn.component.skeleton.MrnSkeletonDrawerView",
            "com.meituan.android.fmp.utils.test.FmpDebugView",
            "com.meituan.android.mrn.debug.MRNFmpDebugView");

    private static final List<String> containerViewNames = Arrays.asList(
            "com.facebook.litho.ComponentHost");

    /**
     * Cleared by the timeout, by an unsupported view or by resetState; layout passes do nothing
     * while it is false.
     */
    private boolean active = false;
    private boolean layoutReported = false;
    private boolean interactionReported = false;
    private boolean measuring = false;
    /**
     * Reused on every pass; filled by getWindowVisibleDisplayFrame in screen coordinates, so it
     * matches getScreenRect.
     */
    private Rect visibleRect = new Rect();
    /**
     * Guards against adding a second TextWatcher to the same EditText across layout passes.
     */
    private HashSet<EditText> watchedEditTexts;
    /**
     * One byte per pixel column of the visible frame, set to 1 where some rendered view covers
     * that column.
     */
    private byte[] horizontalMask; //水平掩盖
    private byte[] verticalMask; //垂直掩盖
    private Handler handler;
    private FillRateJudgeBean judgeBean;
    /**
     * setupPage resets this to false, and onPageStart then sets it from the configured page
     * whitelist.
     */
    private boolean skipUnsupportedCheck; //是否跳过对于不支持的View的检查
    private ViewGroup rootView; //顶层视图
    /**
     * Posted 20 seconds after setup; it lets the judge decide only if monitoring is still running,
     * but it always clears active afterwards.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isMonitoring()) {
                onTimeout();
            }
            active = false;
        }
    };
    /**
     * Each layout pass rebuilds the masks from scratch, so the fill rates describe the current
     * tree and not a running total.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                // Runs before the guard, so debug views can be removed even after monitoring has
                // stopped.
                detectReactRoot();

                // Skips work once both the layout and interaction results exist, or after
                // resetState has nulled the state.
                if (!active || rootView == null || judgeBean == null || layoutReported && interactionReported) {
                    return;
                }

                updateMasks();

                judgeBean.layoutCount++;
                // Reset each pass, because markVisibleNodes counts rendered leaves again from
                // zero.
                judgeBean.calculateNodesCount = 0;

                // 遍历所有View, 找出可显示的View
                markVisibleNodes();

                // 计算填充率
                calculateFillRate();

                // 重绘debugOverlay
                updateDebugOverlay();

                // Only the layout stage is judged here; the interaction stage comes from touches
                // and text changes.
                if (!layoutReported) {
                    reportLayout();
                }
                if (PicassoDiagnoser.isEnabled()) {
                    PicassoDiagnoser.getInstance().onPageGlobalLayout2();
                }
            } catch (Exception ignore) {
            }
        }
    };

    private FmpMonitor() {

    }

    /**
     * Created lazily on first call and reused, so every page shares one monitor and its state.
     */
    public static FmpMonitor getInstance() {
        if (instance == null) {
            instance = new FmpMonitor();
        }
        return instance;
    }

    /**
     * setupPage must run first: it clears skipUnsupportedCheck, which the whitelist lookup below
     * then sets.
     */
    public void onPageStart(Activity activity) {
        setupPage(activity);
        FmpManager.getInstance().onFmpStart();

        /* 加载配置项 */
        loadUnsupportedClasses();
        loadContainerClasses();
        if (FmpHornConfig.getUnsupportedViewPagesWhiteList() != null) {
            skipUnsupportedCheck = FmpHornConfig.getUnsupportedViewPagesWhiteList().contains(activity.getClass().getName());
        }
    }

    /**
     * Resets the per-page flags and bean; it does not touch the static class sets, which only grow
     * across pages.
     */
    private void setupPage(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        startTime = System.currentTimeMillis();
        startUptime = TimeUtil.getUptime();

        FmpOnlineTracker.getInstance().setStartTime(startTime);
        active = true;
        layoutReported = false;
        interactionReported = false;
        skipUnsupportedCheck = false;
        // new Handler() binds to the calling thread's looper, so the timeout runs on that thread.
        handler = new Handler();
        judgeBean = new FillRateJudgeBean();
        handler.postDelayed(timeoutRunnable, 20_000);

        watchedEditTexts = new HashSet<>();

        FmpManager.getInstance().setStatusCode(0);
        FmpManager.getInstance().setPageInfo(activity);
        createDebugViews(activity);
        startDiagnose(activity);
    }

    /**
     * Starts diagnosis only with a non-null intent, because its data string is passed on.
     */
    private void startDiagnose(Activity activity) {
        if (PicassoDiagnoser.isEnabled() && activity != null && activity.getIntent() != null) {
            PicassoDiagnoser.getInstance().bindActivity(activity);
            PicassoDiagnoser.getInstance().onDiagnoseStart(activity.getIntent().getDataString());
        }
    }

    /**
     * Debug views are built here but only attached to the window in startDebugView2.
     */
    private void createDebugViews(Activity activity) {
        if (debugEnabled) {
            overlayView = new FillRateGridView(activity);
            debugPanel = new FmpDebugView(activity);
            debugController = new FrameRateMonitor();
        }
    }


    /**
     * Built-in names first, then names from remote config; unknown names are dropped by loadClass.
     */
    private void loadUnsupportedClasses() {
        loadDefaultUnsupportedClasses();
        loadRemoteUnsupportedClasses();
    }

    private void loadDefaultUnsupportedClasses() {
        for (int i = 0; i < unsupportedViewNames.size(); i++) {
            Class clazz = loadClass(unsupportedViewNames.get(i));
            if (clazz != null) {
                unsupportedClasses.add(clazz);
            }
        }
    }

    private void loadRemoteUnsupportedClasses() {
        if (FmpHornConfig.getUnsupportedViewClasses() != null) {
            for (int i = 0; i < FmpHornConfig.getUnsupportedViewClasses().size(); i++) {
                Class clazz = loadClass(FmpHornConfig.getUnsupportedViewClasses().get(i));
                if (clazz != null) {
                    unsupportedClasses.add(clazz);
                }
            }
        }
    }

    /**
     * Returns null for a class absent from the app, so optional libraries need not be on the
     * classpath.
     */
    private Class loadClass(String name) {
        Class clazz = null;
        try {
            clazz = Class.forName(name);
        } catch (ClassNotFoundException e) {
        }
        return clazz;
    }

    private void loadContainerClasses() {
        for (int i = 0; i < containerViewNames.size(); i++) {
            Class clazz = loadClass(containerViewNames.get(i));
            if (clazz != null) {
                containerClasses.add(clazz);
            }
        }
    }

    /**
     * Page info is updated even when monitoring has already ended; hooks are installed only while
     * it is still running.
     */
    public void onPageShow(Activity activity) {
        try {
            FmpManager.getInstance().setPageInfo(activity);

            if (!isMonitoring()) {
                return;
            }

            wrapWindowCallback(activity);
            findDecorView(activity);
            registerLayoutListener();
            startDebugView2();
        } catch (Throwable ignore) {
        }
    }

    private void wrapWindowCallback(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window.Callback old = activity.getWindow().getCallback();
        // Wraps only once, so repeated shows do not nest wrappers; with no existing callback the
        // activity itself is wrapped.
        if (old == null || !(old instanceof WindowCallbackWrapper)) {
            activity.getWindow().setCallback(new WindowCallbackWrapper(old != null ? old : activity));
        }
    }

    /**
     * rootView stays null if the decor view is not a ViewGroup, and every later step then skips
     * its work.
     */
    private void findDecorView(Activity activity) {
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            return;
        }
        if (activity.getWindow().getDecorView() instanceof ViewGroup) {
            rootView = (ViewGroup) activity.getWindow().getDecorView();
        }
    }

    /**
     * Removing before adding keeps exactly one registration when onPageShow runs more than once
     * for a page.
     */
    private void registerLayoutListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * View tree changes must happen on the main thread, so calls from other threads are logged and
     * dropped.
     */
    private void startDebugView2() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.d(TAG, "startDebugView() called not in mainLooper.");
            return;
        }

        if (!debugEnabled || rootView == null) {
            return;
        }

        // Removed before adding so the overlay becomes the top child again and is never added
        // twice, which addView would reject.
        if (overlayView != null) {
            overlayView.setWillNotDraw(false);
            rootView.removeView(overlayView);
            rootView.addView(overlayView);
        }
        if (debugPanel != null && debugController != null) {
            debugController.start();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            rootView.removeView(debugPanel);
            rootView.addView(debugPanel, params);
        }
    }

    /**
     * The exit state must be judged before resetState nulls judgeBean and detaches the listener.
     */
    public void onPageExit(Activity activity) {
        reportExitState();

        FmpManager.getInstance().finishPage();

        stopDebugView2();

        resetState();
        PicassoDiagnoser.getInstance().onDiagnoseEnd("page_exit", 0.0);
        PicassoDiagnoser.getInstance().reset();
    }


    /**
     * Does nothing once monitoring has ended, so an earlier result is not replaced at exit.
     */
    private void reportExitState() {
        if (!isMonitoring() || judgeBean == null) {
            return;
        }
        int code = FmpJudge.judgeFillRate(judgeBean);
        handleExitCode(code);
    }

    /**
     * True from setup until both results are reported or active is cleared.
     */
    private boolean isMonitoring() {
        boolean done = layoutReported && interactionReported;
        return active && !done;
    }

    /**
     * Code 0 reports the layout stage as reached at exit; code 2 only records status 201; any
     * other code leaves the state as it is.
     */
    private void handleExitCode(int code) {
        switch (code) {
            case 0: {
                reportPageEvent("page_exit");
                break;
            }
            case 2: {
                FmpManager.getInstance().setStatusCode(201);
                break;
            }
        }
    }

    /**
     * 页面事件发生,进行状态汇报
     * 1. 交互FMP采集
     * 2. 上报布局FMP
     */
    private void reportPageEvent(String pageEvent) {
        // After resetState the bean is null, so late touch or text events end here.
        if (judgeBean == null) {
            return;
        }

        if (pageEvent == null) {
            pageEvent = "";
        }

        // Example: start at 1000 and fill last grew at 2500 gives 1500 ms.
        float fmpTime = judgeBean.lastLayoutTime - startTime; //自然时间
        boolean bothReported = layoutReported || interactionReported;

        // The FMP result and tag are set by the first event only; later events only fill in the
        // remaining layout or interaction field.
        if (activityRef != null && activityRef.get() != null && !bothReported) {
            String fmpTag = FmpJudge.buildFmpTag(pageEvent);
            FmpManager.getInstance().setReachFmpStage(fmpTag);
            FmpManager.getInstance().setFmpResult(activityRef.get(), pageEvent, fmpTime, judgeBean.lastLayoutTime);

            if (debugEnabled && hasDebugView()) {
                FmpMonitor.getInstance().debugPanel.setFmpResult(fmpTag, fmpTime);
            }

            if (PicassoDiagnoser.isEnabled()) {
                PicassoDiagnoser.getInstance().onDiagnoseEnd(pageEvent, fmpTime);
            }
        }

        // Unknown event names keep -1, match no case below and change no state.
        int pageEventType = -1;

        switch (pageEvent) {
            case "layout":
                pageEventType = 2;
                break;
            case "touch":
                pageEventType = 0;
                break;
            case "timeout":
                pageEventType = 4;
                break;
            case "page_exit":
                pageEventType = 3;
                break;
            case "edit_text_focus":
                pageEventType = 1;
                break;
        }

        switch (pageEventType) {
            case 0: // touch
            case 1: // edittext focus
                // Each of the two stages is stored once; the first touch or text change wins.
                if (!interactionReported) {
                    FmpManager.getInstance().setInteractionFmp(fmpTime, judgeBean.calculateNodesCount);
                    if (TextUtils.equals("touch", pageEvent)) {
                        FmpManager.getInstance().onFmpTimed(System.currentTimeMillis(), judgeBean.lastLayoutTime);
                    }
                    interactionReported = true;
                    if (debugEnabled && hasDebugView()) {
                        debugPanel.setInteractionFmp(fmpTime, judgeBean.calculateNodesCount);
                    }
                }
                break;
            case 2: // layout
            case 3: // page exit
            case 4: // timeout
                // Layout, exit and timeout all fill the same layout result, so only the first of
                // them counts.
                if (!layoutReported) {
                    FmpManager.getInstance().setLayoutFmp(fmpTime, judgeBean.calculateNodesCount);
                    if (!interactionReported) {
                        if (TextUtils.equals("layout", pageEvent)) {
                            FmpManager.getInstance().onFmpTimed(fmpTime, judgeBean.lastLayoutTime);
                        }
                    }
                    layoutReported = true;
                    if (debugEnabled && hasDebugView()) {
                        debugPanel.setFillRateFmp(fmpTime, judgeBean.calculateNodesCount);
                    }
                }
                break;
        }
    }

    boolean hasDebugView() {
        return debugPanel != null;
    }

    /**
     * The reported flags are left alone here; setupPage clears them for the next page.
     */
    private void resetState() {
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        handler = null;
        rootView = null;
        active = false;
        horizontalMask = null;
        verticalMask = null;
        FmpManager.getInstance().reset();
        judgeBean = null;
        watchedEditTexts = null;
        measuring = false;
    }

    /**
     * The debug views are nulled after removal, so a later startDebugView2 will not re-add them on
     * this page.
     */
    private void stopDebugView2() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.d(TAG, "stopDebugView() called not in mainLooper.");
            return;
        }

        if (rootView != null && debugPanel != null) {
            rootView.removeView(debugPanel);
            debugPanel = null;
        }
        if (rootView != null && overlayView != null) {
            rootView.removeView(overlayView);
            overlayView = null;
        }
        if (debugController != null) {
            debugController.stop();
        }
    }

    /**
     * Reports the layout stage only if the judge returns 0; code 2 records status 201.
     */
    private void onTimeout() {
        int code = FmpJudge.judgeFillRate(judgeBean);
        handleTimeoutCode(code);
    }

    private void handleTimeoutCode(int code) {
        if (code == 0) {
            reportPageEvent("timeout");
        } else if (code == 2) {
            FmpManager.getInstance().setStatusCode(201);
        }
    }

    /**
     * Fresh arrays reset every mark to 0; a zero width or height keeps the previous array instead
     * of allocating.
     */
    private void updateMasks() {
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        int width = visibleRect.right - visibleRect.left;
        int height = visibleRect.bottom - visibleRect.top;

        if (width > 0) {
            horizontalMask = new byte[width];
        }
        if (height > 0) {
            verticalMask = new byte[height];
        }
    }

    /**
     * Breadth-first walk from the decor view that marks the area of each rendered leaf in the
     * masks and counts it.
     */
    private void markVisibleNodes() {
        // 广度优先遍历View树
        ArrayList<View> children = new ArrayList<>();
        children.add(rootView);

        View child;
        while (children.size() != 0) {
            // Removing from the front keeps breadth-first order, so shallower views are handled
            // first.
            child = children.remove(0);

            if (!(child instanceof ViewGroup)) {
                continue;
            }

            ViewGroup par = (ViewGroup) child;

            for (int j = 0; j < par.getChildCount(); j++) {

                View c = par.getChildAt(j);
                Rect rect = getScreenRect(c);

                // Views wholly outside the visible frame are skipped with their whole subtree.
                if (Rect.intersects(rect, visibleRect)) {
                    // A large enough unsupported view stops the walk and turns monitoring off for
                    // the page with status 204.
                    if (!skipUnsupportedCheck && isUnsupportedView(c)) {
                        FmpManager.getInstance().setUnsupportedViewClass(c.getClass().getName());
                        FmpManager.getInstance().setStatusCode(204);
                        active = false;
                        if (debugEnabled && hasDebugView()) {
                            debugPanel.setUnsupportView(c.getClass().getName());
                            c.setBackgroundColor(Color.RED);
                        }
                        return;
                    }
                } else {
                    continue;
                }

                // Hidden, empty or excluded views are dropped together with their children.
                if (!isVisibleCandidate(c)) {
                    continue;
                }

                // Ordinary groups are queued for descent; leaves and container classes are counted
                // as rendered content.
                boolean containers = c instanceof ViewGroup && !isContainer(c);
                if (containers) {
                    children.add(c);
                } else {
                    onViewRendered(c);
                    fillMasks(rect);
                    judgeBean.calculateNodesCount++;
                }
            }
        }
    }

    /**
     * Debug only: if the tree holds a view of the named root class, the debug views are removed,
     * and the walk stops at the first match.
     */
    private void detectReactRoot() {
        if (!debugEnabled) {
            return;
        }
        Class clazz = loadClass("com.facebook.react.ReactRootView");
        if (rootView == null || clazz == null) {
            return;
        }

        ArrayList<View> queue = new ArrayList<>();
        queue.add(rootView);

        View child;
        while (queue.size() != 0) {
            child = queue.remove(0);

            if (!(child instanceof ViewGroup)) {
                continue;
            }

            ViewGroup par = (ViewGroup) child;

            for (int i = 0; i < par.getChildCount(); i++) {
                View c = par.getChildAt(i);
                if (c == null) {
                    continue;
                }
                // isAssignableFrom also matches subclasses of the loaded root class.
                if (clazz.isAssignableFrom(c.getClass())) {
                    stopDebugView2();
                    return;
                }
                if (c instanceof ViewGroup && !isContainer(c)) {
                    queue.add(c);
                }
            }
        }
    }

    /**
     * Screen coordinates from getLocationOnScreen, extended by the view's measured size.
     */
    private Rect getScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = location[0] + view.getWidth();
        int bottom = location[1] + view.getHeight();

        return new Rect(left, top, right, bottom);
    }

    private boolean isContainer(View view) {
        return containsClass(containerClasses, view.getClass());
    }

    /**
     * Converts the rectangle to mask indices and clamps them to the array. Example:
     * visibleRect.left 0, mask length 1080, rect from -100 to 500 fills columns 0 to 499.
     */
    private void fillMasks(Rect rect) {
        if (horizontalMask != null) {
            // A rectangle starting left of the frame clamps to 0 instead of a negative index.
            int left = Math.max(rect.left - visibleRect.left, 0);
            int right = Math.min(rect.right - visibleRect.left, horizontalMask.length);
            left = Math.min(left, horizontalMask.length);
            right = Math.max(right, 0);

            if (left <= right && left >= 0 && right >= 0 && left <= horizontalMask.length && right <= horizontalMask.length) {
                Arrays.fill(horizontalMask, left, right, (byte) 1);
            }
        }
        if (verticalMask != null) {
            int top = Math.max(rect.top - visibleRect.top, 0);
            int bottom = Math.min(rect.bottom - visibleRect.top, verticalMask.length);
            top = Math.min(top, verticalMask.length);
            bottom = Math.max(bottom, 0);

            if (top <= bottom && top >= 0 && bottom >= 0 && top <= verticalMask.length && bottom <= verticalMask.length) {
                Arrays.fill(verticalMask, top, bottom, (byte) 1);
            }
        }
    }

    /**
     * The growth check must see the previous rates, so it runs before the bean is updated.
     */
    private void calculateFillRate() {
        int widthFillRate = computeFillPercent(horizontalMask);
        int heightFillRate = computeFillPercent(verticalMask);
        updateLayoutTime(widthFillRate, heightFillRate);
        judgeBean.widthFillRate = widthFillRate;
        judgeBean.heightFillRate = heightFillRate;
    }

    /**
     * Integer percent of bytes set to 1; a null or empty mask gives 0.
     */
    private int computeFillPercent(byte[] mask) {
        if (mask == null || mask.length == 0) {
            return 0;
        }
        int fillSize = 0;
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 1) {
                fillSize++;
            }
        }
        // Example: 540 of 1080 columns marked gives 540 * 100 / 1080 = 50.
        return fillSize * 100 / mask.length;
    }

    /**
     * The time moves only when either rate grows. Example: 80/60 after 80/60 keeps the old time,
     * while 80/65 sets it to now.
     */
    private void updateLayoutTime(int widthFillRate, int heightFillRate) {
        if (judgeBean.widthFillRate < widthFillRate || judgeBean.heightFillRate < heightFillRate) {
            judgeBean.lastLayoutTime = System.currentTimeMillis();
        }
    }

    /**
     * The panel and overlay stop updating once either stage is reported, leaving the last values
     * on screen.
     */
    private void updateDebugOverlay() {
        if (!debugEnabled) {
            stopDebugView2();
        } else {
            if (hasDebugView() && !layoutReported && !interactionReported) {
                debugPanel.setFillRates(judgeBean.widthFillRate, judgeBean.heightFillRate);
            }
            if (overlayView != null && !layoutReported && !interactionReported) {
                overlayView.setFillMaps(horizontalMask, verticalMask, visibleRect);
                overlayView.invalidate();
            }
        }
    }

    /**
     * Code 0 reports the layout stage; code 1 only increases fillWeight in the bean for later
     * judgements.
     */
    private void reportLayout() {
        int code = FmpJudge.judgeLayoutStability(judgeBean);
        handleLayoutCode(code);
    }

    private void handleLayoutCode(int code) {
        switch (code) {
            case 0:
                reportPageEvent("layout");
                break;
            case 1:
                judgeBean.fillWeight++;
                break;
        }
    }

    /**
     * Decides whether a view and its subtree can hold content.
     */
    private boolean isVisibleCandidate(View view) {
        // Plain View and ViewStub are compared by exact class, so subclasses of them still pass.
        if (view == null || view.getId() == android.R.id.statusBarBackground ||
                view.getId() == android.R.id.navigationBarBackground ||
                view.getVisibility() != View.VISIBLE ||
                view.getClass().equals(View.class) ||
                view.getClass().equals(ViewStub.class)) {
            return false;
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() == null) {
            return false;
        }

        // Views named in the skeleton list are skipped, together with their children, and do not
        // add to the fill.
        String className = view.getClass().getName();
        if (skeletonViewNames.contains(className)) {
            return false;
        }
        return true;
    }

    /**
     * Called for each rendered leaf, on every layout pass in which it is reached.
     */
    private void onViewRendered(View view) {
        if (isLargeEnough(view) && System.currentTimeMillis() - startTime < 1000) {
            // 页面开始1秒内出现大面积View, 视为骨架屏
            FmpManager.getInstance().setStatusCode(101);
        }
        if (watchedEditTexts == null) {
            return;
        }
        // The watcher is attached once per EditText; a later text change while monitoring reports
        // the interaction stage.
        if (view instanceof EditText) {
            if (!watchedEditTexts.contains(view)) {
                watchedEditTexts.add((EditText) view);
                ((EditText) view).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Checked on each change, so text typed after both stages are reported is
                        // ignored.
                        if (isMonitoring()) {
                            reportPageEvent("edit_text_focus");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }

    /**
     * 是否足够大被认为骨架屏
     */
    private boolean isLargeEnough(View view) {
        // Example: a 1600 of 1920 px tall view gives 83 and passes the 80 check; a 700 of 1080 px
        // wide view gives 64 and passes the 60 check.
        int y = visibleRect.bottom - visibleRect.top;
        int x = visibleRect.right - visibleRect.left;
        if (view == null || y <= 0 || x <= 0) {
            return false;
        }
        boolean yPass = view.getHeight() * 100 / y >= 80;
        boolean xPass = view.getWidth() * 100 / x >= 60;

        return yPass && xPass;
    }

    /**
     * The height is compared with the length of verticalMask, which is the visible frame height.
     */
    private boolean isUnsupportedView(View view) {
        if (verticalMask == null || verticalMask.length == 0) {
            return true;
        }
        // Example: a 900 px view in an 1800 px frame gives 0.5, which is compared with the
        // configured threshold.
        boolean heightPass = view.getHeight() * 1f / verticalMask.length >= FmpHornConfig.getThresholdForUnsupportedView();
        boolean visiblePass = view.getVisibility() == View.VISIBLE;

        // Only listed classes, or their subclasses, can be unsupported, whatever their size.
        if (!containsClass(unsupportedClasses, view.getClass())) {
            return false;
        }

        return heightPass && visiblePass;
    }

    /**
     * Matches by assignability, so a subclass of any listed class also counts.
     */
    private boolean containsClass(Collection<Class<?>> collection, Class<?> clazz) {
        for (Class<?> c : collection) {
            if (c.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touch entry point; it reports the interaction stage and then checks the fill rate, and any
     * exception is swallowed.
     */
    public void onTouch() {
        try {
            if (isMonitoring()) {
                reportTouch();
                reportTouchStatus();
            }
        } catch (Exception e) {
        }
    }

    private void reportTouch() {
        reportPageEvent("touch");
    }

    /**
     * If the judge returns 2 at touch time, status 103 is recorded.
     */
    private void reportTouchStatus() {
        int code = FmpJudge.judgeFillRate(judgeBean);
        if (code == 2) {
            FmpManager.getInstance().setStatusCode(103);
        }
    }
}
