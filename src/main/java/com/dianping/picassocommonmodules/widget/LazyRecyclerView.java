/*
 * Runs a RecyclerView as a paged carousel and decides, gesture by gesture, whether it or its
 * parent owns the touch. dispatchTouchEvent first tells the parent whether it may intercept.
 * onInterceptTouchEvent then decides whether to claim a drag and starts a nested scroll on the
 * cross axis. onTouchEvent forwards cross-axis deltas to the nested-scrolling parent, treats short
 * taps as clicks and records touch timing. All three handlers share the down point and the last
 * point, and page-change callbacks are fanned out to listeners held in a copy-on-write list.
 */
package com.dianping.picassocommonmodules.widget;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.dianping.codelog.CodeLogger;

import java.util.ArrayList;

public class LazyRecyclerView extends RecyclerView {
    /**
     * Previous event coordinates; each of the three touch handlers overwrites them, so a delta is
     * measured from whichever handler ran last.
     */
    float lastX = 0;
    float lastY = 0;
    private boolean disableScroll = false;
    /**
     * A value of -1 makes onInterceptTouchEvent claim every move, not only clearly main-axis
     * drags.
     */
    private int pageIndex = 0;
    private float downX = 0;
    private float downY = 0;
    // Orientation of the carousel: a horizontal one hands vertical drags to the nested parent and vice versa
    private int direction;
    /**
     * Carries the claim decision between events; it is cleared whenever the scroll state is idle.
     */
    private boolean intercepting;
    /**
     * Reused output buffers for dispatchNestedPreScroll; their contents are not read back here.
     */
    private int[] consumedScroll = new int[2];
    private int[] nestedScrollOffset = new int[2];
    java.util.List<ViewPager.OnPageChangeListener> pageListeners; // the binding module adds listeners from its own thread
    private long lastTouchUpTime = 0;
    private boolean isTouch = false;

    private boolean bounce;

    private OnClickListener touchClickListener;
    public LazyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Copy-on-write iteration works on a snapshot, so a listener added while a dispatch loop
        // runs does not break that loop.
        pageListeners = new java.util.concurrent.CopyOnWriteArrayList<ViewPager.OnPageChangeListener>();
        // Without this, startNestedScroll and dispatchNestedPreScroll would not reach a
        // cooperating parent.
        setNestedScrollingEnabled(true);
    }

    public LazyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LazyRecyclerView(Context context) {
        this(context, null);
    }

    public void setDisableScroll(boolean disable){
        disableScroll = disable;
    }

    public void setDirection(int mDirection){
        direction = mDirection;
    }

    public void setPageIndex(int index){
        pageIndex = index;
    }

    CarouselView lazyViewPager = null;
    public void setLazyViewPager(CarouselView viewPager) {
        lazyViewPager = viewPager;
    }

    protected void setBounce(boolean bounce) {
        this.bounce = bounce;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Nothing happens until setLazyViewPager has supplied a carousel.
        if (visibility == VISIBLE) {
            if(lazyViewPager != null) lazyViewPager.resumeAutoPlay();
        }else if ((visibility == INVISIBLE) || (visibility == GONE)) {
            if(lazyViewPager != null) lazyViewPager.pauseAutoPlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try{
            // When disabled, no scrolling, click or touch-state tracking takes place.
            if(disableScroll)
               return false;
            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = currentX;
                    downY = currentY;
                    isTouch = true;
                    break;

                case MotionEvent.ACTION_UP:
                    float dstX = Math.abs(currentX - downX);
                    float dstY = Math.abs(currentY - downY);
                    // A release close to the press point counts as a click
                    if (dstX <16 && dstY < 16 && touchClickListener != null) {
                        touchClickListener.onClick(this);
                    }
                    // Ends the nested scroll begun on ACTION_DOWN in onInterceptTouchEvent.
                    stopNestedScroll();
                    isTouch = false;
                    // elapsedRealtime is monotonic, so getLastTouchUpTime is unaffected by
                    // wall-clock changes.
                    lastTouchUpTime = SystemClock.elapsedRealtime();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    stopNestedScroll();
                    isTouch = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The cast truncates toward zero, so a move of 3.7 pixels becomes 3.
                    int dx = (int)(currentX - lastX);
                    int dy = (int)(currentY - lastY);
                    // Only the cross-axis component goes to the parent, and only when it
                    // dominates; for example, dx=2 and dy=-9 sends (0,-9), otherwise (0,0) is
                    // sent.
                    if (direction == LinearLayoutManager.HORIZONTAL) {
                        if (Math.abs(dy) > Math.abs(dx)) {
                            dispatchNestedPreScroll(0, dy, consumedScroll, nestedScrollOffset);
                        }else {
                            dispatchNestedPreScroll(0, 0, consumedScroll, nestedScrollOffset);
                        }
                    }else if (direction == LinearLayoutManager.VERTICAL) {
                        if (Math.abs(dy) < Math.abs(dx)) {
                            dispatchNestedPreScroll(dx, 0, consumedScroll, nestedScrollOffset);
                        }else {
                            dispatchNestedPreScroll(0, 0, consumedScroll, nestedScrollOffset);
                        }
                    }
                    break;
            }
            lastX = currentX;
            lastY = currentY;
            return super.onTouchEvent(event);
        }catch(Exception e){
            CodeLogger.error(LazyRecyclerView.class, e.toString());
            return false;
        }
    }

    /**
     * True from a down until an up or cancel as seen by onTouchEvent.
     */
    public boolean getIsTouch(){
        return isTouch;
    }

    public long getLastTouchUpTime(){
        return lastTouchUpTime;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 否认掉父容器的拦截行为
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if(direction == LinearLayoutManager.HORIZONTAL){
                    // True when the drag from the down point is more vertical than horizontal; for
                    // example, down (0,0) and now (10,30). The parent may also take over when the
                    // list is at its start and moving right, or at its end and moving left.
                    boolean dstX = Math.abs(currentX - downX)<Math.abs(currentY-downY);
                    if(dstX||(isAtStart()&&(currentX-lastX)>0)||(isAtEnd()&&(currentX-lastX)<0)){
                        // 允许父容器的拦截行为
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    else{
                        // 否认掉父容器的拦截行为
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }else if (direction == LinearLayoutManager.VERTICAL){
                    // For a vertical carousel, a horizontal-dominant drag or a disabled scroll
                    // lets the parent intercept.
                    boolean dstY = Math.abs(currentX - downX)>Math.abs(currentY-downY);
                    if(dstY||disableScroll){
                        // 允许父容器的拦截行为
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    else{
                        // 否认掉父容器的拦截行为
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;

        }
        // The last point is stored only after super has run the intercept and touch handlers for
        // this event.
        boolean handled = super.dispatchTouchEvent(event);
        lastX = currentX;
        lastY = currentY;
        return handled;
    }

    private boolean isAtStart() {
        // Returns true only in horizontal mode when item 0 is fully visible.
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (direction == LinearLayoutManager.HORIZONTAL && lm.findFirstCompletelyVisibleItemPosition() == 0) {
            return true;
        }
        return false;
    }

    private boolean isAtEnd() {
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // Counts items from the linked carousel's adapter. With 5 items, it is at the end once the
        // first fully visible position is 4 or more; with bounce set it never reports the end.
        if (direction == LinearLayoutManager.HORIZONTAL && !bounce
                && lm.findFirstCompletelyVisibleItemPosition() >= lazyViewPager.getAdapter().getItemCount() - 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try{
            // Calling super first keeps RecyclerView's own gesture tracking current, even when its
            // answer is later discarded.
            boolean isIntercept = super.onInterceptTouchEvent(event);
            Adapter adapter = LazyRecyclerView.this.getAdapter();
            if(adapter!=null && adapter instanceof CarouselAdapter){
                int pageCount = ((CarouselAdapter)adapter).getPageCount();
                // An empty carousel never intercepts.
                if(pageCount == 0)
                    return false;
            }
            if(this.getScrollState() == SCROLL_STATE_IDLE){
                intercepting = false;
            }
            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = currentX;
                    downY = currentY;
                    if(direction == LinearLayoutManager.HORIZONTAL){
                        // A horizontal carousel opens a vertical nested scroll, so onTouchEvent
                        // can pass vertical deltas up.
                        startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                    }else if (direction == LinearLayoutManager.VERTICAL){
                        startNestedScroll(ViewCompat.SCROLL_AXIS_HORIZONTAL);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if(direction == LinearLayoutManager.HORIZONTAL){
                        // Main-axis travel must exceed cross-axis travel by 16 pixels. Down (0,0)
                        // and move (40,10) gives 40 > 26, so it claims; move (20,10) does not,
                        // unless pageIndex is -1.
                        if(Math.abs(currentX - downX)>Math.abs(currentY-downY)+16){
                            intercepting = true;
                        }else if(pageIndex!=-1){
                            intercepting = false;
                        }else{
                            intercepting = true;
                        }
                    }else if (direction == LinearLayoutManager.VERTICAL){
                        if(Math.abs(currentY - downY)>Math.abs(currentX-downX)+16){
                            intercepting = true;
                        }else if(pageIndex!=-1){
                            intercepting = false;
                        }else{
                            intercepting = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            lastX = currentX;
            lastY = currentY;
            // RecyclerView's own decision is returned only once this view has chosen to claim the
            // drag.
            return intercepting?isIntercept:false;
        }catch(Exception e){
            CodeLogger.error(LazyRecyclerView.class, e.toString());
            return false;
        }
    }

    public void setOnTouchClickListener(OnClickListener listener) {
        touchClickListener = listener;
    }

    /**
     * Each of the three dispatch methods forwards to every registered listener in insertion order
     * and does nothing when none are registered.
     */
    public void dispatchPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
        if (pageListeners != null && pageListeners.size() > 0) {
            for (ViewPager.OnPageChangeListener listener : pageListeners) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }
    }

    public void dispatchPageSelected(int position) {
        if (pageListeners != null && pageListeners.size() > 0) {
            for (ViewPager.OnPageChangeListener listener : pageListeners) {
                listener.onPageSelected(position);
            }
        }
    }

    public void dispatchPageScrollStateChanged(int state) {
        if (pageListeners != null && pageListeners.size() > 0) {
            for (ViewPager.OnPageChangeListener listener : pageListeners) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageListeners == null) {
            pageListeners = new java.util.concurrent.CopyOnWriteArrayList<ViewPager.OnPageChangeListener>();
        }
        // The duplicate check ensures each listener receives each callback once.
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Recreates an empty list if it is null; a listener that is not present is ignored.
        if (pageListeners == null) {
            pageListeners = new java.util.concurrent.CopyOnWriteArrayList<ViewPager.OnPageChangeListener>();
        }
        if (pageListeners.contains(listener)) {
            pageListeners.remove(listener);
        }
    }

}
