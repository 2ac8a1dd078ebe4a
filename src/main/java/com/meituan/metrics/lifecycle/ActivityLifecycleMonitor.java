/*
 * Tracks Activity lifecycle callbacks for the whole application to keep a session id, an activity
 * count, the current page name and a short text log of events. Once registerCallbacks hooks the
 * singleton into the Application, each callback adds a line to a bounded static log. Resume, pause
 * and stop are also forwarded to activity observers. Foreground and background transitions are
 * decided from the last started activity, held weakly in activityRef. Entering background stamps
 * lastBackgroundTime, which onEnterForeground later compares with the clock to decide whether to
 * start a new session.
 */
package com.meituan.metrics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.sys.SystemCollector;
import com.meituan.metrics.util.MetricsUtils;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.util.thread.ThreadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 页面生命周期监听器
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityLifecycleMonitor instance;
    /**
     * Holds the most recently started activity; onActivityStopped sets it to null when that
     * activity stops, and only a null value makes onActivityStarted call onEnterForeground.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private final List<ActivityLifecycleListener> activityObservers =
            new CopyOnWriteArrayList<>();
    private final List<AppStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Rewritten on every resume from MetricsUtils.getPageName, so it names the last resumed page;
     * starts empty.
     */
    public static String currentPageName = "";

    private String sessionId;
    /**
     * Starts at -1 so the first created activity brings it to 0; reset to -1 whenever a new
     * session begins.
     */
    private int activityCount = -1;
    /**
     * Set by onActivityCreated so the onActivityStarted that follows does not count the same
     * activity a second time.
     */
    private boolean pendingCreate = false;
    private long lastBackgroundTime;
    private boolean registered = false;

    //fragment相关变量
    private WeakReference<Object> fragmentRef;

    private ActivityLifecycleMonitor() {
        // sessionId is always empty at construction, so the singleton always begins with a fresh
        // random UUID.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    public static ActivityLifecycleMonitor getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (ActivityLifecycleMonitor.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * 注册Activity回调相关状态，只注册一次
     */
    public void registerCallbacks() {
        Context context = MetricsApp.getInstance().getContext();
        // Registers at most once, and only when MetricsApp supplies an Application context;
        // otherwise nothing is registered and a later call can try again.
        if (!registered && context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /**
     * Add an observer to be notified of Activity events.
     *
     * @param listener the ActivityLifecycleListener to add
     */
    public void addActivityObserver(ActivityLifecycleListener listener) {
        if (listener != null) {
            activityObservers.add(listener);
        }
    }

    /**
     * Add an Application state management listener
     *
     * @param listener AppState Listener
     */
    public void addStateListener(AppStateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<Object>(fragment);
    }

    public void setFragment(android.support.v4.app.Fragment fragment) {
        fragmentRef = new WeakReference<Object>(fragment);
    }

    /**
     * Objects that are neither kind of Fragment are ignored, leaving the previous reference in
     * place.
     */
    public void setFragmentObject(Object fragment) {
        if (fragment instanceof Fragment) {
            setFragment((Fragment) fragment);
        } else if (fragment instanceof android.support.v4.app.Fragment) {
            setFragment((android.support.v4.app.Fragment) fragment);
        }
    }

    public void clearFragment() {
        this.fragmentRef = null;
    }

    /**
     * Returns null both after clearFragment and once the weakly held fragment has been collected.
     */
    public Object getFragment() {
        if (null == fragmentRef) {
            return null;
        }

        return fragmentRef.get();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StringBuilder createLog = new StringBuilder("create");
        Intent intent = activity.getIntent();
        String uriStr = "";
        // A missing intent or data throws here; the throwable is swallowed and uriStr stays empty,
        // which also skips the data and flags parts below.
        try {
            uriStr = intent.getData().toString();
        } catch (Throwable e){
        }

        if (!TextUtils.isEmpty(uriStr)) {
            createLog.append("{data=");
            createLog.append(uriStr);
        }

        StringBuilder extra = new StringBuilder();
        try {
            Bundle b = intent.getExtras();
            if (b != null) {
                for (String k : b.keySet()) {
                    extra.append(k).append(':').append(b.get(k)).append(',');
                }
            }
        } catch (Throwable e){
        }
        String extraStr = extra.toString();
        if (!TextUtils.isEmpty(extraStr)) {
            createLog.append("(extras=");
            createLog.append(extraStr);
            createLog.append(')');
        }

        // The brace opened with the data is closed only here, so with a URI the log reads
        // create{data=U(extras=id:5,), flags=0x10000000}, and without one just
        // create(extras=id:5,).
        if (!TextUtils.isEmpty(uriStr)) {
            createLog.append(", flags=0x").append(Integer.toHexString(intent.getFlags()));
            createLog.append('}');
        }
        logActivityEvent(activity, createLog.toString());
        // Until SystemCollector is initialized, its init runs on a ThreadManager task with the
        // application context; afterwards each creation only calls notifyReady.
        if (!SystemCollector.getInstance().isInitialized()) {
            final Context context = activity.getApplicationContext();
            ThreadManager.getInstance().execute(new ThreadTask() {
                @Override
                public void run() {
                    SystemCollector.getInstance().init(context);
                }
            });
        } else {
            ThreadManager.getInstance().notifyReady();
        }

        // Example: the first activity created moves the count from -1 to 0, and its start then
        // leaves it at 0 because pendingCreate is set.
        this.activityCount++;
        this.pendingCreate = true;
    }

    /**
     * Calls when the activity become visible to users.
     * 如果是 App 的第一个 Activity，enter foreground。 如果 sessionId 为空，需要生成 sessionId。 如果上次退到后台与本次启动时间间隔较长，则需要生成新的 sessionId
     *
     * @param activity the activity  object
     */
    @Override
    public void onActivityStarted(Activity activity) {
        logActivityEvent(activity, "start");
        // The app counts as entering foreground only when the previous tracked activity has
        // stopped and cleared activityRef.
        if (this.activityRef == null) {
            onEnterForeground();
        }
        this.activityRef = new WeakReference<>(activity);
        // A freshly created activity is counted once at creation; an activity restarted after
        // being stopped adds one more here.
        if (!pendingCreate) {
            activityCount++;
        } else {
            pendingCreate = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivityEvent(activity, "resume");
        currentPageName = MetricsUtils.getPageName(activity);
        //通知所有的Activity监听者
        if (activityObservers != null && activityObservers.size() > 0) {
            for (ActivityLifecycleListener listener : activityObservers) {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivityEvent(activity, "pause");
        if (activityObservers != null && activityObservers.size() > 0) {
            for (ActivityLifecycleListener listener : activityObservers) {
                listener.onActivityPaused(activity);
            }
        }

    }

    /**
     * Call when the activity no longer visible to users.
     * 如果是 App 的最后一个 Activity，即当前没有其他 Activity，enter background
     *
     * @param activity the activity Object
     */
    @Override
    public void onActivityStopped(Activity activity) {
        logActivityEvent(activity, "stop");
        if (activityObservers != null && activityObservers.size() > 0) {
            for (ActivityLifecycleListener listener : activityObservers) {
                listener.onActivityStopped(activity);
            }
        }
        // Only stopping the last started activity means background; stopping an older one after a
        // newer one started leaves the app in foreground.
        if (activityRef != null && activityRef.get() == activity) {
            onEnterBackground();
            this.activityRef = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivityEvent(activity, "destroy");
    }

    /**
     * Call when app go the foreground
     */
    private void onEnterForeground() {
        // Listeners are told first, before the session check below may replace sessionId.
        for (AppStateListener listener : stateListeners) {
            listener.onForeground();
        }

        // 如果 sessionId 为空，需要生成 sessionId
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            activityCount = -1;
        } else {
            // 如果上次退到后台与本次启动时间间隔较长，则需要生成新的 sessionId
            if (lastBackgroundTime > 0 && TimeUtil.currentTimeMillis() - lastBackgroundTime > 30 * 1000) {
                sessionId = UUID.randomUUID().toString();
                activityCount = -1;
                pendingCreate = false;
            }
        }
    }

    /**
     * Call when app go the background
     */
    private void onEnterBackground() {
        for (AppStateListener listener : stateListeners) {
            listener.onBackground();
        }
        // Stamped after the listeners run; onEnterForeground uses it for the 30 second session
        // gap.
        lastBackgroundTime = TimeUtil.currentTimeMillis();
    }

    public int getActivityCount() {
        return activityCount;
    }

    public String getSessionId() {
        return sessionId;
    }


    private static void logActivityEvent(Activity activity, String event) {
        if (activity != null) {
            // Each entry reads as formatted time, a space, the activity class name, @ and its hash
            // code, then _ and the event, e.g. ..._resume.
            String log = TimeUtil.formatTime(TimeUtil.currentTimeMillis())
                    + " " + activity.getClass().getName()
                    + "@" + activity.hashCode()
                    + "_" + event;
            addLog(log);
        }
    }


    private static LinkedList<String> logs = new LinkedList<>();
    public static void addLog(String log){
        synchronized (ActivityLifecycleMonitor.class) {
            // Caps the buffer at 20 entries by dropping the oldest first; the class lock is shared
            // with getLogs.
            while (logs.size() >= 20) {
                logs.poll();
            }
            logs.offer(log);
        }
    }

    public static String getLogs(){
        StringBuilder sb = new StringBuilder();
        String logs_ = "";
        try{
            ArrayList<String> list ;
            synchronized (ActivityLifecycleMonitor.class) {
                // The snapshot is taken under the lock, and reversing happens outside it. The
                // result lists the newest entry first, each followed by ';', such as b;a; for
                // entries a then b.
                list = new ArrayList<>(logs);
            }
            Collections.reverse(list);
            for (String s : list) {
                sb.append(s).append(';');
            }
            logs_ = sb.toString();
        } catch (Throwable e){
        }
        return logs_;
    }
}
