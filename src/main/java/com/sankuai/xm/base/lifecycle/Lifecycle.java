package com.sankuai.xm.base.lifecycle;

import android.content.Context;

/**
 * 生命周期事件接口
 */
public interface Lifecycle {

    /**
     * create
     */
    void onCreate(Context context);

    /**
     * start
     */
    void onStart(Context context);

    /**
     * resume
     */
    void onResume(Context context);

    /**
     * pause
     */
    void onPause(Context context);

    /**
     * stop
     */
    void onStop(Context context);

    /**
     * destroy
     */
    void onDestroy(Context context);
}
