/*
 * Gives FrameTask subclasses per-frame callbacks through one lazily created Choreographer wrapper.
 * Each FrameTask creates its FrameCallback once and reuses that same object for every post, and
 * the callback forwards doFrame to onFrame. Immediate and delayed posts both go straight to the
 * Choreographer obtained when the singleton was built.
 */
package com.dianping.picassocontroller.monitor;

import android.support.annotation.UiThread;
import android.view.Choreographer;

public class FrameScheduler {

    public static abstract class FrameTask{
        private Choreographer.FrameCallback callback;
        /**
         * The cached callback keeps the same object for every post of this task.
         */
        Choreographer.FrameCallback getCallback(){
            if(callback == null){
                callback = new Choreographer.FrameCallback(){
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        onFrame(frameTimeNanos);
                    }
                };
            }
            return callback;
        }
        public abstract void onFrame(long frameTimeNanos);
    }

    private static FrameScheduler instance;

    private Choreographer choreographer;

    /**
     * The check-then-create is unsynchronized, so callers keep to the UI thread as annotated.
     */
    @UiThread
    public static FrameScheduler getInstance(){
        if(instance == null){
            instance = new FrameScheduler();
        }
        return instance;
    }

    private FrameScheduler(){
        choreographer = obtainChoreographer();
    }

    public void post(FrameTask frameTask){
        postFrame(frameTask.getCallback());
    }

    public void postDelayed(FrameTask frameTask, long delayMilliseconds){
        postFrameDelayed(frameTask.getCallback(), delayMilliseconds);
    }

    private Choreographer obtainChoreographer(){
        // Choreographer.getInstance is per thread, so this binds to the looper thread that first
        // calls getInstance.
        return Choreographer.getInstance();
    }

    private void postFrame(Choreographer.FrameCallback frameCallback){
        choreographer.postFrameCallback(frameCallback);
    }

    private void postFrameDelayed(Choreographer.FrameCallback frameCallback, long delayMilliseconds){
        choreographer.postFrameCallbackDelayed(frameCallback, delayMilliseconds);
    }

}
