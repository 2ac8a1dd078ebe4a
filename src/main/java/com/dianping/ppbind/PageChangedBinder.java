/*
 * Handles the pagechanged event by listening to page changes on a CarouselView. Binding attaches a
 * PageListener. On every scroll frame with a nonzero pixel offset, it computes a direction and
 * passes offset, direction, position and h.a() to l.b. It then runs a(k, c_3), and when that
 * returns false also a(a_4, c_3, "pagechanged"). Entering the dragging state fires a start event
 * and returning to idle fires an end event, both through b_3. Unbinding resolves the anchor again,
 * removes the stored listener and calls c().
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.bindingx.core.d;
import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.a;
import com.alibaba.android.bindingx.core.internal.l;
import com.dianping.picassocommonmodules.widget.CarouselView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PageChangedBinder extends a {
    PageListener pageListener;

    public PageChangedBinder(Context ctx, e bindingXPlatformManager, Object... props) {
        super(ctx, bindingXPlatformManager, props);
    }

    @Override
    protected void a(@NonNull Map<String, Object> value) {

    }

    @Override
    public boolean a(@NonNull String anchorRef, @NonNull String eventType) {
        // Returns true only for a CarouselView. The listener is stored in pageListener so that c
        // can later remove the same instance.
        boolean    flag   = false;
        View view = h.b().a(anchorRef);
        if (view != null && view instanceof CarouselView) {
            CarouselView target = (CarouselView) view;
            pageListener = new PageListener(target);
            target.addOnPageChangeListener(pageListener);
            flag = true;
            d.a("addOnPageChangeListener success ");
        } else {
            flag = false;
            d.a("addOnPageChangeListener fail ");
        }
        return flag;
    }

    @Override
    public void b(@NonNull String anchorRef, @NonNull String eventType) {

    }

    @Override
    public boolean c(@NonNull String anchorRef, @NonNull String eventType) {
        // Resolves the anchor again and removes the stored listener from it. When the anchor no
        // longer resolves to a CarouselView, nothing is removed and false is returned.
        boolean flag   = false;
        View view = h.b().a(anchorRef);
        if (view != null && view instanceof CarouselView) {
            CarouselView target = (CarouselView) view;
            target.removeOnPageChangeListener(pageListener);
            pageListener = null;
            c();
            flag = true;
            d.a("addOnPageChangeListener success ");
        } else {
            flag = false;
            d.a("addOnPageChangeListener fail ");
        }
        return flag;
    }


    @Override
    public void a() {
        pageListener = null;
        c();
        super.a();
    }

    class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Held through a WeakReference, so this reference alone does not keep the carousel
         * reachable.
         */
        WeakReference<CarouselView> pagerRef;

        PageListener(CarouselView viewPager) {
            pagerRef = new WeakReference<>(viewPager);
        }

        private int currentPage = 0;// 当前滚动到的page
        private int previousPage = 0;// 上一次滚动到的page

        private int lastState;     // 上一次的State
        private int scrollDirection = 0;//当前滚动的方向

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffsetPixels == 0) {//对于ViewPager，positionOffsetPixels为0，无效
                return;
            }
            // The direction is 1 when the reported position equals previousPage and -1 otherwise.
            // Example: dragging from page 2, a forward swipe reports position 2 (direction 1) and
            // a backward swipe reports 1 (direction -1). Before any state change lastState is 0,
            // the idle state, so the direction keeps its previous value, which starts at 0.
            if (lastState == ViewPager.SCROLL_STATE_DRAGGING) {
                if (previousPage == position) {
                    scrollDirection = 1;
                } else {
                    scrollDirection = -1;
                }
            } else if (lastState == ViewPager.SCROLL_STATE_SETTLING) {
                if (previousPage == position) {
                    scrollDirection = 1;
                } else {
                    scrollDirection = -1;
                }
            }
            try {
                l.b(c_3, positionOffset
                        , scrollDirection
                        , position
                        , h.a());
                if (!a(k, c_3)) {
                    a(a_4, c_3, "pagechanged");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The start and end events are fired before previousPage is set. Because previousPage
            // takes the last selected page on every state change, the next drag compares against
            // the page it began from.
            lastState = state;
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                firePageEvent("start");
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                firePageEvent("end");
            }

            previousPage = currentPage;
        }
    }

    /**
     * Sends only state and source, and nothing at all while b_3 is null.
     */
    private void firePageEvent(String state) {
        if (b_3 != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("state", state);
            params.put("source", f_2);
            b_3.a(params);
            d.a(">>>>>>>>>>>fire event:" + "(" + state + "," + ")");
        }
    }
}
