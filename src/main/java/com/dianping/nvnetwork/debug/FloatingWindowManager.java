/*
 * Shows one debug panel window on top of whichever activity is in front. attach creates the
 * singleton on first use, starts DebugManager, turns on network debug mode, registers lifecycle
 * callbacks once on the application, and adds a panel to the activity's window. When a different
 * activity resumes while attached, a new panel is added there first and the old one removed,
 * keeping the last window position. The panel's close button calls detach, which removes the panel
 * and stops DebugManager.
 */
package com.dianping.nvnetwork.debug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dianping.nvnetwork.NVNetwork;

import java.lang.ref.WeakReference;

/**
 * 调试面板管理，只允许针对当前Activity显示一个调试面板
 */
public class FloatingWindowManager {
    /**
     * Created on first attach and not cleared by detach, so the registered callbacks keep running.
     */
    private static FloatingWindowManager instance = null;
    /**
     * Weak references keep the manager from holding activities or their panels alive.
     */
    private WeakReference<Activity> activityRef = null;
    private WeakReference<DebugPanelView> panelRef;
    private WindowManager.LayoutParams layoutParams = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Makes the lifecycle callbacks register once, even across detach and a later attach.
     */
    private boolean callbacksRegistered = false;
    /**
     * True from attach until the panel is closed; while false, the resume callback still tracks
     * activities but shows nothing.
     */
    private boolean attached = false;

    private FloatingWindowManager() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Reacts only to a newly resumed activity; resuming the same one keeps its panel.
                if (activityRef == null || activity != activityRef.get()) {
                    Activity oldA = null;
                    View oldV = null;
                    if (activityRef != null) {
                        oldA = activityRef.get() != null ? activityRef.get() : null;
                        oldV = panelRef != null && panelRef.get() != null ? panelRef.get() : null;
                        activityRef = null;
                    }
                    activityRef = new WeakReference<>(activity);
                    if (attached) {
                        // The new panel is added before the old one is removed, and showPanel
                        // copies the old position from layoutParams.
                        showPanel(activity);
                    }
                    if (oldA != null && oldV != null) {
                        // removePanel skips activities that are already destroyed.
                        removePanel(oldA, oldV);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    /**
     * 将调试面板绑定到Activity，已经绑定需要先解绑
     */
    public static void attach(Activity activity) {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        instance.attachToActivity(activity);
    }

    /**
     * 挂载调试面板
     */
    private void attachToActivity(Activity activity) {
        //同一个Activity之前已经绑定
        if (attached && activityRef != null && panelRef != null) {
            if (activityRef.get() == activity) {
                return;
            }
            //不同Activity进行了绑定，去掉old panel
            if (activityRef.get() != null && panelRef.get() != null) {
                removePanel(activityRef.get(), panelRef.get());
            }
        }
        // 需要开始订阅状态或启动长连
        DebugManager.getInstance().start();
        // 保存正常显示的状态
        activityRef = new WeakReference<>(activity);
        // Set before showPanel so that the resume callback follows later activities.
        attached = true;
        // DebugEvent.send drops every event until this is on, so without it the panel would never
        // update.
        NVNetwork.setDebug(true);

        //挂载
        if (!callbacksRegistered) {
            //registerActivityLifecycleCallbacks只能使用ApplicationContext
            ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            callbacksRegistered = true;
        }
        showPanel(activity);
    }

    private void detach() {
        attached = false;
        // Clearing the params places the next panel at the default left, vertically centred spot.
        layoutParams = null;
        // panelRef is cleared only when a removal happened; activityRef is kept so the resume
        // callback can still compare against it.
        if (activityRef != null && activityRef.get() != null
                && panelRef != null && panelRef.get() != null) {
            removePanel(activityRef.get(), panelRef.get());
            panelRef = null;
        }
        DebugManager.getInstance().stop();
    }

    /**
     * 加入调试面板
     */
    private void showPanel(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Starts at 0,0 unless the previous panel left a stored position.
        int coordinateX = 0, coordinateY = 0;
        DebugPanelView panel = new DebugPanelView(activity);
        if (layoutParams != null) {
            coordinateX = layoutParams.x;
            coordinateY = layoutParams.y;
        }

        // An application window over the activity that is neither focusable nor touch modal, so
        // key input and touches outside the panel still reach the activity.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        if (coordinateX != 0 || coordinateY != 0) {
            layoutParams.x = coordinateX;
            layoutParams.y = coordinateY;
        }
        // The panel changes these params as it is dragged, so layoutParams holds its latest
        // position for the next showPanel.
        panel.setWindowParams(layoutParams);
        panel.setCloseListener(new DebugPanelView.PanelCloseListener() {
            @Override
            public void onClose() {
                detach();
            }
        });
        windowManager.addView(panel, layoutParams);
        panel.invalidate();
        panelRef = new WeakReference<>(panel);
    }

    /**
     * 从Activity中删除调试面板
     */
    private void removePanel(Activity activity, View view) {
        // A destroyed activity's window is already torn down, so no removal is attempted there.
        if (!activity.isDestroyed()) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(view);
        }
    }
}
