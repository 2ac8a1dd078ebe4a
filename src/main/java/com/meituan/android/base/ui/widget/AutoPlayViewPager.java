/*
 * Shows pages in a ViewPager with a row of indicator points along the bottom, and advances the
 * pages automatically. Construction creates both views, a Handler, and the loop settings, then
 * queues the first loop message when looping is on. Each loop message queues the next one and
 * moves the pager one page on, wrapping from the last page to the first. Subclasses supply the
 * point views. Callers set an adapter and then call notifyDataChanged to build the points. The
 * pressed state marks the current page, taken modulo the number of points.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

/**
 * 可以自动播放的轮播组件，默认实现为水平播放。可以根据需求扩展为其它播放形式
 */
public abstract class AutoPlayViewPager extends RelativeLayout implements
        ViewPager.OnPageChangeListener {

    /**
     * Default interval in milliseconds: 4000 ms.
     */
    private static final int DEFAULT_LOOP_TIME_INTERNAL = 4 * 1000;

    private static final int MSG_LOOP = 1;

    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    private Context mContext;
    private Handler mHandler;
    /**
     * Number of indicator points. Zero turns off highlighting; page positions are reduced modulo
     * this value.
     */
    private int mPointTrueSize;

    private LoopConfig mConfig;

    public LoopConfig getmConfig() {
        return mConfig;
    }

    public AutoPlayViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The handler is created after initViews because it needs mViewPager. The overridable create
     * methods run here, inside the constructor, before any subclass field initializers.
     */
    private void init(Context context) {
        mContext = context;

        initViews();
        mHandler = new ViewPagerHandler(mViewPager, this);

        initComponents();
    }

    /**
     * 初始化 ViewPager 组件
     */
    private void initViews() {
        mViewPager = createViewPager(mContext);
        mPointLayout = createPointsLayout(mContext);
        mViewPager.setOnPageChangeListener(this);
        addView(mViewPager);
        addView(mPointLayout);
    }

    /**
     * 改变轮播时间间隔，需要重新调用
     */
    private void initComponents() {
        // Each call replaces the config with a fresh one. Calling this again without first
        // removing queued messages would start a second loop chain, which is why restartHandler
        // stops first.
        mConfig = createLoopConfig();
        if (mConfig.isLoop()) {
            mHandler.sendEmptyMessageDelayed(MSG_LOOP, mConfig.getTimeInterval());
        }
    }

    /**
     * 设置轮播相关属性
     *
     */
    public class LoopConfig {
        private int timeInterval; // 轮播时间间隔
        private boolean isLoop; // 是否循环滚动

        public int getTimeInterval() {
            return timeInterval;
        }

        public LoopConfig setTimeInterval(int timeInterval) {
            this.timeInterval = timeInterval;
            return this;
        }

        public boolean isLoop() {
            return isLoop;
        }

        public LoopConfig setLoop(boolean isLoop) {
            this.isLoop = isLoop;
            return this;
        }
    }

    /**
     * Holds only weak references, so queued delayed messages do not keep the pager or this view
     * reachable.
     */
    private static class ViewPagerHandler extends Handler {

        private WeakReference<ViewPager> reference;
        private WeakReference<AutoPlayViewPager> autoPlayViewPagerWeakReference;

        ViewPagerHandler(ViewPager viewPager, AutoPlayViewPager autoPlayViewPager) {
            this.reference = new WeakReference<ViewPager>(viewPager);
            this.autoPlayViewPagerWeakReference = new WeakReference<AutoPlayViewPager>(autoPlayViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = this.reference.get();
            AutoPlayViewPager autoPlayViewPager = this.autoPlayViewPagerWeakReference.get();
            // If either view has been collected, the message is dropped and nothing is re-queued,
            // which ends the loop.
            if (viewPager == null || autoPlayViewPager == null) return;
            switch (msg.what) {
                case MSG_LOOP:
                    // Without an adapter no message is re-queued, so the loop stops until
                    // restarted.
                    if (viewPager.getAdapter() != null) {

                        // The next tick is queued before advancing and ignores isLoop; once
                        // started, the loop runs until stopHandler or recycle removes it.
                        if (autoPlayViewPager.getmConfig() != null) {
                            sendEmptyMessageDelayed(MSG_LOOP, autoPlayViewPager.getmConfig().getTimeInterval());
                        }
                        // With 3 pages and current item 2, the pager returns to 0; from item 1 it
                        // goes to 2. onPageSelected will light the same point again.
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                            autoPlayViewPager.lightPointView(0);
                            viewPager.setCurrentItem(0, true);
                        } else {
                            autoPlayViewPager.lightPointView(viewPager.getCurrentItem() + 1);
                            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
                        }
                    }

                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int postion) {
        // Keeps the points in step with manual swipes as well as automatic ones.
        lightPointView(postion);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Overridable. The default pager fills the width and wraps its height.
     */
    public ViewPager createViewPager(Context context) {
        ViewPager viewPager = new ViewPager(context);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return viewPager;
    }

    public LinearLayout createPointsLayout(Context context) {
        LinearLayout points = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        points.setLayoutParams(layoutParams);
        return points;
    }

    /**
     * Applied to every point view added by notifyDataChanged.
     */
    public abstract LinearLayout.LayoutParams getPointViewLayoutParams();

    /**
     * Called once per point, so it must return a new View each time: a View can have only one
     * parent.
     */
    public abstract View getPointView();

    public LoopConfig createLoopConfig() {
        LoopConfig loopConfig = new LoopConfig();
        loopConfig.setLoop(true).setTimeInterval(DEFAULT_LOOP_TIME_INTERNAL);
        return loopConfig;
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        if (mViewPager != null) {
            mViewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Does nothing until an adapter is set. A pointSize of 0 means one point per page. For
     * example, 5 pages with pointSize 0 give 5 points. With pointSize 3 and 6 pages, page 4 lights
     * point 1.
     */
    public void notifyDataChanged(int pointSize) {
        if (mViewPager == null || mPointLayout == null || mViewPager.getAdapter() == null) {
            return;
        }
        mPointLayout.removeAllViews();

        if (pointSize == 0) mPointTrueSize = mViewPager.getAdapter().getCount();
        else mPointTrueSize = pointSize;

        for (int i = 0; i < mPointTrueSize; i++) {
            mPointLayout.addView(getPointView(), getPointViewLayoutParams());
        }
        lightPointView(0);
    }

    /**
     * Stops the loop and clears both views. The points come back only through another
     * notifyDataChanged call.
     */
    public void recycle() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOOP);
        }
        if (mPointLayout != null) {
            mPointLayout.removeAllViews();
        }
        if (mViewPager != null) {
            mViewPager.removeAllViews();
        }

    }

    public void stopHandler() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_LOOP);
        }
    }

    public void restartHandler() {
        // Stopping first ensures only one loop chain is ever queued.
        stopHandler();
        initComponents();
    }

    /**
     * 亮点View
     */
    private void lightPointView(int position) {
        if (mPointLayout == null || mPointTrueSize == 0) {
            return;
        }
        for (int i = 0; i < mPointLayout.getChildCount(); i++) {
            // With 3 points and position 4, only child 1 is pressed; every other child is reset to
            // unpressed.
            if (i == (position % mPointTrueSize)) {
                mPointLayout.getChildAt(i).setPressed(true);
            } else {
                mPointLayout.getChildAt(i).setPressed(false);
            }
        }
    }
}
