/*
 * Listens to scrolling of the view found for anchorRef and passes positions and deltas to the
 * superclass's a methods. The override a picks one listener kind from the types of the anchor view
 * and of the view returned with the true flag. A CustomizedScrollView parent gets a
 * NestedScrollView change listener and a RecyclerView parent gets a RecyclerView scroll listener.
 * Otherwise a ViewTreeObserver listener goes on the parent's observer for an XPBinderScrollable
 * anchor, or on the anchor's own. The listener is kept in a field so that c, called later on the
 * same instance with the same anchorRef, can remove it.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.android.bindingx.core.e;
import com.alibaba.android.bindingx.core.internal.b;
import com.dianping.picasso.view.scroller.CustomizedScrollView;
import com.dianping.xpbinderagent.XPBinderScrollable;

public class ScrollBinding extends b {
    /**
     * Each call to a fills one of these three fields, and c reads them back to unregister.
     */
    private ViewScrollListener viewScrollListener = null;
    private NestedScrollView.OnScrollChangeListener nestedScrollListener = null;
    private RecyclerScrollListener recyclerScrollListener = null;

    public ScrollBinding(Context context, e bindingxParams, Object... params) {
        super(context, bindingxParams, params);
    }

    /**
     * Returns false when no anchor view is found or the chosen observer is not alive, and true
     * once a listener is added. Branch order decides the listener: a CustomizedScrollView parent
     * wins even when the anchor is XPBinderScrollable. A null parent, or one matching no branch,
     * falls through to the anchor's own observer.
     */
    @Override
    public boolean a(@NonNull String anchorRef, @NonNull String eventType) {
        View anchorView = h.b().a(anchorRef);
        View parentView = h.b().a(anchorRef, true);
        if (anchorView == null) return false;
        if (parentView != null) {
            if (parentView instanceof CustomizedScrollView) {
                nestedScrollListener = new NestedScrollListener();
                ((CustomizedScrollView) parentView).addScrollChangeListener(nestedScrollListener);
                return true;
            } else if (anchorView instanceof XPBinderScrollable) {
                ViewTreeObserver observer = parentView.getViewTreeObserver();
                // A ViewTreeObserver that is not alive throws on use, so a dead one makes the call
                // return false instead.
                if (null != observer && observer.isAlive()) {
                    viewScrollListener = new ViewScrollListener(anchorView);
                    observer.addOnScrollChangedListener(viewScrollListener);
                    return true;
                } else return false;
            } else if (parentView instanceof RecyclerView){
                recyclerScrollListener = new RecyclerScrollListener();
                ((RecyclerView) parentView).addOnScrollListener(recyclerScrollListener);
                return true;
            }
        }

        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        if (null != observer && observer.isAlive()) {
            viewScrollListener = new ViewScrollListener(anchorView);
            observer.addOnScrollChangedListener(viewScrollListener);
            return true;
        }
        return false;
    }

    @Override
    public void b(@NonNull String eventType, @NonNull String anchorRef) {

    }

    /**
     * Runs the superclass c, then removes the listener kept in the matching field. It tests the
     * same types as a, so the anchor and parent must still resolve to the same views as when a
     * ran.
     */
    @Override
    public boolean c(@NonNull String anchorRef, @NonNull String eventType) {
        super.c(anchorRef, eventType);

        View anchorView = h.b().a(anchorRef);
        View parentView = h.b().a(anchorRef, true);
        if (anchorView == null) return false;
        if (parentView != null) {
            if (parentView instanceof CustomizedScrollView) {
                ((CustomizedScrollView) parentView).removeScrollChangeListener(nestedScrollListener);
                return true;
            } else if (parentView instanceof RecyclerView){
                ((RecyclerView) parentView).removeOnScrollListener(recyclerScrollListener);
            }
            else if (anchorView instanceof XPBinderScrollable) {
                ViewTreeObserver observer = parentView.getViewTreeObserver();
                if (null != observer && observer.isAlive()) {
                    observer.removeOnScrollChangedListener(viewScrollListener);
                    return true;
                } else return false;
            }
        }

        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        if (null != observer && observer.isAlive()) {
            observer.removeOnScrollChangedListener(viewScrollListener);
            return true;
        }
        return false;
    }

    /**
     * Runs the superclass a, drops the stored ViewScrollListener, then calls the inherited
     * no-argument c.
     */
    @Override
    public void a() {
        super.a();
        this.viewScrollListener = null;
        c();
    }

    /**
     * onScrolled receives only deltas, so positions are rebuilt by summing dx and dy from zero and
     * clamping negative sums to 0. Example: dy of 30 then -50 gives totalY 30, then -20 clamped to
     * 0, so a following dy of 10 gives 10.
     */
    class RecyclerScrollListener extends RecyclerView.OnScrollListener{
        int totalX = 0;
        int totalY = 0;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalX += dx;
            totalY += dy;
            totalX =  totalX <= 0 ? 0 : totalX;
            totalY =  totalY <= 0 ? 0 : totalY;
            // Totals go as the position and the raw deltas as the change; the last two arguments
            // are always 0 here.
            ScrollBinding.super.a(totalX, totalY, dx, dy, 0, 0);
        }
    }

    class NestedScrollListener implements NestedScrollView.OnScrollChangeListener {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Deltas come from old and new positions, e.g. scrollY 120 after 100 gives 20.
            ScrollBinding.super.a(scrollX, scrollY, scrollX - oldScrollX, scrollY - oldScrollY, 0, 0);
        }
    }

    /**
     * The observer callback carries no values, so this listener keeps the last position and delta
     * itself and derives each move and direction change from them.
     */
    private class ViewScrollListener implements ViewTreeObserver.OnScrollChangedListener {

        private View target;

        private int lastScrollX = 0;
        private int lastScrollY = 0;
        private int turnStartX = 0;
        private int turnStartY = 0;

        private int lastDeltaX = 0;
        private int lastDeltaY = 0;

        ViewScrollListener(View view) {
            this.target = view;
        }

        /**
         * Zero matches neither sign, so a zero on either side counts as a different direction.
         */
        private boolean isSameDirection(int value1, int value2) {
            return (value1 > 0 && value2 > 0) || (value1 < 0 && value2 < 0);
        }

        @Override
        public void onScrollChanged() {

            int currentScrollX, currentScrollY;
            if (this.target instanceof XPBinderScrollable) {
                currentScrollX = ((XPBinderScrollable) this.target).getXPBinderScrollX();
                currentScrollY = ((XPBinderScrollable) this.target).getXPBinderScrollY();
            } else {
                currentScrollX = this.target.getScrollX();
                currentScrollY = this.target.getScrollY();
            }

            if (!(currentScrollX == lastScrollX && currentScrollY == lastScrollY)) {

                int deltaX = currentScrollX - lastScrollX;
                int deltaY = currentScrollY - lastScrollY;

                lastScrollX = currentScrollX;
                lastScrollY = currentScrollY;
                if (deltaX == 0 && deltaY == 0) {
                    return;
                }
                //  检测是否改变方向
                boolean turned = false;
                // Each axis is checked only when it moves. A zero previous value counts as a change
                // of direction, so the first move on an axis is reported as a turn.
                if (deltaY != 0 && !isSameDirection(deltaY, lastDeltaY)) {
                    turned = true;
                    // lastScrollY was already updated, so the turn starts at the position reached
                    // by the turning move and that event's totalDy is 0. Y moving 0→100 turns,
                    // with turnStartY 100 and total 0; 100→150 gives 50; 150→120 turns, with
                    // turnStartY 120 and total 0.
                    turnStartY = lastScrollY;
                }
                if (deltaX != 0 && !isSameDirection(deltaX, lastDeltaX)) {
                    turned = true;
                    turnStartX = lastScrollX;
                }

                // Totals are measured from the position where each axis last turned.
                int totalDx = lastScrollX - turnStartX, totalDy = lastScrollY - turnStartY;
                // An axis that did not move stores 0, so its next move is reported as a turn even
                // in the old direction.
                lastDeltaX = deltaX;
                lastDeltaY = deltaY;

                //  回调相关事件
                if (turned) {
                    // A turn sends an extra "turn" event with the same values before the regular
                    // one.
                    ScrollBinding.super.a("turn", lastScrollX, lastScrollY, deltaX, deltaY, totalDx, totalDy);
                }

                ScrollBinding.super.a(lastScrollX, lastScrollY, deltaX, deltaY, totalDx, totalDy);
            }
        }
    }
}
