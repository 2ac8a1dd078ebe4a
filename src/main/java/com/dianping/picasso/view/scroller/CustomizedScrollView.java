/*
 * Builds a two-axis scroller: a vertical NestedScrollView wraps a HorizontalScrollView, which
 * wraps a FrameLayout that callers fill through getChildFrame. Both scroll layers report to the
 * same listeners as one combined (x, y) event. Each layer caches its latest offset in mOldScrollX
 * or mOldScrollY so the other layer can supply it. A shared mScrollEnable flag gates touch
 * handling in both layers. Scroll end is reported when nested scrolling stops, or when a
 * horizontal drag settles. setContentOffset defers its scrolling to a posted runnable.
 */
package com.dianping.picasso.view.scroller;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;


import java.util.ArrayList;
import java.util.List;

public class CustomizedScrollView extends NestedScrollView{

    /**
     外层为scrollView，再套一个HorizontalScrollView，再套一个frameLayout
     frameLayout:[内容]
     */
    private final HorizontalScrollView mHorizontalScrollView;
    private final FrameLayout mFrameLayout;

    public CustomizedScrollView(Context context) {
        super(context);

        // Stretches the horizontal layer to the viewport height when the content is shorter than
        // the view.
        this.setFillViewport(true);

        mHorizontalScrollView = new HorizontalScrollView(context) {

            // Despite its name, this holds the horizontal offset last sampled by
            // checkIfScrollStopped.
            private int initialY = 0;

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);

                // Records the new horizontal offset so the vertical layer's dispatch can pass it
                // as the old x.
                mOldScrollX = l;

                if(mOnScrollChangeListener != null){
                    // y is the current vertical scroll, and old y is the cached mOldScrollY, which
                    // also equals the current vertical offset, so in a purely horizontal move y
                    // and old y match.
                    mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this,l,CustomizedScrollView.this.getScrollY(),oldl,mOldScrollY);
                }
                if(mOnScrollChangeListeners != null){
                    for(NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners){
                        listener.onScrollChange(CustomizedScrollView.this,l,CustomizedScrollView.this.getScrollY(),oldl,mOldScrollY);
                    }
                }

            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When scrolling is disabled, refusing ACTION_DOWN means this layer gets
                        // no further events of that gesture.
                        return mScrollEnable && super.onTouchEvent(ev);
                    case MotionEvent.ACTION_UP:
                        if(mOnScrollEndListener != null){
                            // Polling starts only if an end listener is set. There is no break, so
                            // the up event still falls through to super.
                            checkIfScrollStopped();
                        }
                    default:
                        return super.onTouchEvent(ev);
                }
            }


            // Polls every 50 ms until the offset stops changing. For example, with samples 120,
            // then 180, then 180: 180 differs from 120, so it re-arms with 180, and the next
            // unchanged sample fires onScrollEnd.
            private void checkIfScrollStopped() {
                initialY = this.getScrollX();
                this.postDelayed(new Runnable() {
                    public void run() {
                        // retrieve the current scroll location
                        int newY = getScrollX();
                        if(newY - initialY == 0) {
                            // Scroll has stopped
                            if(mOnScrollEndListener != null){
                                mOnScrollEndListener.onScrollEnd();
                            }
                        }
                        // if not, check again
                        else {
                            initialY = newY;
                            checkIfScrollStopped();
                        }
                    }
                }, 50);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // With scrolling disabled, this layer never takes touches away from the
                // FrameLayout content.
                return CustomizedScrollView.this.mScrollEnable && super.onInterceptTouchEvent(ev);
            }
        };
        this.addView(mHorizontalScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mFrameLayout = new FrameLayout(context);
        mHorizontalScrollView.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return mScrollEnable && super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, the vertical layer never intercepts, and the horizontal layer also
        // refuses, so touches reach the content.
        return mScrollEnable && super.onInterceptTouchEvent(ev);
    }

    /**
     * Single listener; it is replaced on each set and is notified before the list.
     */
    private NestedScrollView.OnScrollChangeListener mOnScrollChangeListener;

    /**
     * Created lazily on the first add, so it stays null until then and both dispatch sites check
     * for null.
     */
    private List<NestedScrollView.OnScrollChangeListener> mOnScrollChangeListeners;

    private OnScrollEndListener mOnScrollEndListener;

    public interface OnScrollEndListener{
        void onScrollEnd();
    }

    public  void setScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener){
        mOnScrollChangeListener = onScrollChangeListener;
    }

    public void setScrollEndListener(OnScrollEndListener onScrollEndListener){
        mOnScrollEndListener = onScrollEndListener;
    }

    public void addScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener){
        if(mOnScrollChangeListeners == null){
            mOnScrollChangeListeners = new ArrayList<>();
        }
        // Duplicates are kept: a listener added twice is called twice, and each remove drops only
        // one occurrence.
        mOnScrollChangeListeners.add(onScrollChangeListener);
    }

    public void removeScrollChangeListener(NestedScrollView.OnScrollChangeListener onScrollChangeListener){
        if(mOnScrollChangeListeners != null){
            mOnScrollChangeListeners.remove(onScrollChangeListener);
        }
    }

    public void showIndicator(boolean show){
        this.setHorizontalScrollBarEnabled(show);
        this.setVerticalScrollBarEnabled(show);
        mHorizontalScrollView.setHorizontalScrollBarEnabled(show);
        mHorizontalScrollView.setVerticalScrollBarEnabled(show);
    }

    public FrameLayout getChildFrame(){
        return this.mFrameLayout;
    }

    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mOldScrollY = t;        
        if(mOnScrollChangeListener != null){
            // x is read live from the horizontal layer, and old x is mOldScrollX, the last
            // horizontal offset, so in a vertical move x and old x are the same value.
            mOnScrollChangeListener.onScrollChange(CustomizedScrollView.this,mHorizontalScrollView.getScrollX(),t, mOldScrollX,oldt);
        }
        if(mOnScrollChangeListeners != null){
            for(NestedScrollView.OnScrollChangeListener listener : mOnScrollChangeListeners){
                listener.onScrollChange(CustomizedScrollView.this, mHorizontalScrollView.getScrollX(), t, mOldScrollX, oldt);
            }
        }
    }
    

    @Override
    public void stopNestedScroll() {
        // The end listener fires on every call, independent of the horizontal polling.
        super.stopNestedScroll();
        if(mOnScrollEndListener != null){
            mOnScrollEndListener.onScrollEnd();
        }
    }
    public void setScrollEnable(boolean enable){
        mScrollEnable = enable;
    }
    private boolean mScrollEnable = true;//默认可以滚动
    public void setContentOffset(final int contentOffsetX, final int contentOffsetY, final boolean animated) {
        // A negative offset leaves that axis unchanged; when both are negative, nothing is posted.
        if (contentOffsetX < 0 && contentOffsetY < 0) {
            return;
        }
         // Posting queues the scroll behind work already pending on the view's message queue.
         this.post(new Runnable() {
             @Override
             public void run() {
                 syncSetContentOffset(contentOffsetX,contentOffsetY,animated);
             }
         });
    }

    private void syncSetContentOffset(int contentOffsetX, int contentOffsetY, boolean animated){
        // Only the vertical axis is scrolled here, with x passed as 0; for example,
        // setContentOffset(-1, 300, false) jumps to y 300 and leaves the horizontal offset
        // unchanged.
        if(contentOffsetY >= 0){
            if(animated){
                this.smoothScrollTo(0,contentOffsetY);
            }else{
                this.scrollTo(0,contentOffsetY);
            }
        }
        if(contentOffsetX >= 0){
            if(animated){
                // Horizontal offsets are applied to the inner layer, with y passed as 0, since
                // that layer scrolls only sideways.
                this.mHorizontalScrollView.smoothScrollTo(contentOffsetX,0);
            }else{
                this.mHorizontalScrollView.scrollTo(contentOffsetX,0);
            }
        }
    }
}
