/*
 * Binds paging views, found by anchor reference, to swipe progress. A CarouselView gets a
 * page-change listener that turns pager callbacks into a swipe direction and offset, passes them
 * to l.b, and fires "start" and "end" state events through b_3. An XPBinderPagerView gets a scroll
 * listener instead. The attached listener is kept in a field so that the later removal call on the
 * same instance detaches that same object. a() clears both fields and then calls c().
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.l;
import com.dianping.picassocommonmodules.widget.CarouselView;
import com.dianping.xpbinderagent.XPBinderScrollListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PageBinding extends com.alibaba.android.bindingx.core.internal.a {
    /**
     * Holds only the most recently attached listener of each kind, and c(anchorRef, eventType)
     * removes exactly that instance.
     */
    private XPBinderScrollListener scrollListener = null;
    private PageChangeListener pageListener = null;

    public PageBinding(Context context, e bindingxParams, Object... params) {
        super(context, bindingxParams, params);
    }

    @Override
    protected void a(@NonNull Map<String, Object> ori) {
    }

    @Override
    public boolean a(@NonNull String anchorRef, @NonNull String eventType) {
        View view = h.b().a(anchorRef);
        // The type of the resolved view picks the listener to attach. A null view or any other
        // type returns false and attaches nothing.
        if (view != null && view instanceof CarouselView) {
            CarouselView pageView = (CarouselView) view;
            pageListener = new PageChangeListener(pageView);
            pageView.addOnPageChangeListener(pageListener);
            d.a("addOnPageChangeListener success ");
            return true;
        } else if (view instanceof com.dianping.xpbinderagent.XPBinderPagerView) {
            scrollListener = new ScrollChangeListener();
            ((com.dianping.xpbinderagent.XPBinderPagerView) view).addScrollListener(scrollListener);
            return true;
        }
        return false;
    }

    @Override
    public void b(@NonNull String eventType, @NonNull String anchorRef) {

    }

    @Override
    public void a() {
        super.a();
        this.scrollListener = null;
        this.pageListener = null;
        c();
    }


    private class ScrollChangeListener implements XPBinderScrollListener {

    }

    @Override
    public boolean c(@NonNull String anchorRef, @NonNull String eventType) {
        // Resolves the view again instead of keeping it, so removal works only while anchorRef
        // still resolves to a view of the same type.
        View view = h.b().a(anchorRef);
        if (view != null && view instanceof CarouselView) {
            ((CarouselView) view).removeOnPageChangeListener(pageListener);
            return true;
        } else if (view instanceof com.dianping.xpbinderagent.XPBinderPagerView) {
            ((com.dianping.xpbinderagent.XPBinderPagerView) view).removeScrollListener(scrollListener);
            return true;
        }
        return false;
    }

    /**
     * The event map carries the given state, with f_2 as its source. Nothing is sent while b_3 is
     * null.
     */
    private void fireEvent(String state) {
        if (b_3 != null) {
            Map<String, Object> event = new HashMap<>();
            event.put("state", state);
            event.put("source", f_2);
            b_3.a(event);
            d.a(">>>>>>>>>>>fire event:(" + state + ",)");
        }
    }


    class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Holds the last state reported by onPageScrollStateChanged. previousPage is the page that
         * was selected when that state last changed. direction keeps its last value while the
         * pager is idle.
         */
        private int scrollState;
        private int currentPage = 0;
        private int previousPage = 0;
        private int direction = 0;
        WeakReference<CarouselView> pageRef;

        PageChangeListener(CarouselView view) {
            pageRef = new WeakReference<>(view);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // A zero pixel offset means the pager rests exactly on page i, so no progress is
            // reported.
            if(i1 != 0){
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                    // ViewPager reports the left-hand visible page as i. Dragging forward from
                    // page 2 keeps i at 2, which gives 1. Dragging back makes i 1, which gives -1.
                    if (previousPage == i) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    if (previousPage == i) {
                        direction = 1;
                    } else {
                        direction = -1;
                    }
                }

                // Exceptions are printed and swallowed, so a failure while applying progress never
                // leaves the pager callback.
                try {
                    l.b(c_3, v, direction, i, h.a());
                    if (!a(k, c_3)) {
                        a(a_4, c_3, "extend");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageSelected(int i) {
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
            scrollState = i;
            // Taking currentPage here fixes the reference page for the whole gesture, even after
            // onPageSelected moves currentPage mid-swipe.
            previousPage = currentPage;
            // Settling fires nothing. Only the start of a drag and the return to idle produce
            // events.
            if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                fireEvent("start");
            } else if (i == ViewPager.SCROLL_STATE_IDLE) {
                fireEvent("end");
            }
        }
    }

}
