/*
 * Lets code override where the next fling snaps. scrollToNext and scrollToPage store a request and
 * fling at maximum velocity, which in SnapHelper leads to findTargetSnapPosition. That method
 * replaces or shifts PagerSnapHelper's chosen page, clears the request and reports the page to the
 * drag-end listener.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;

public class PageSnapHelper extends PagerSnapHelper {
    private int currentPage;
    private CarouselView.OnEndDraggingListener dragEndListener;

    private boolean forwardPending = false;
    private boolean backwardPending = false;
    public Integer targetPage;

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        currentPage = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // An explicit targetPage wins over forward, which wins over backward; if super picks 2
        // with forwardPending set, 3 is returned. Each override clears all requests.
        if (targetPage != null) {
            currentPage = targetPage;
            reset();
        } else if (forwardPending) {
            currentPage += 1;
            reset();
        } else if (backwardPending) {
            currentPage -= 1;
            reset();
        }
        // Called for ordinary user flings as well, with the final page.
        if(dragEndListener != null){
            dragEndListener.onEndDragging(currentPage);
        }
        return currentPage;
    }

    public void setDragEndListener(CarouselView.OnEndDraggingListener dragEndListener) {
        this.dragEndListener = dragEndListener;
    }

    public void scrollToNext() {
        forwardPending = true;
        onFling(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private void reset() {
        forwardPending = false;
        backwardPending = false;
        targetPage = null;
    }

    public void scrollToPage(int pageIndex) {
        targetPage = pageIndex;
        onFling(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
