package com.sankuai.meituan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The paged list controller over the pull-to-refresh ListView and RecyclerView: loading at the
 * list's end, the loading/failed footer and its retry tap, and the pull gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedViewControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicInteger loads = new AtomicInteger();

    private PagedViewController controller(int layoutType) {
        PagedViewController controller = new PagedViewController(activity, layoutType);
        controller.setLoadMoreListener(new ScrollLoadable() {
            @Override
            public void onLoadMore() {
                loads.incrementAndGet();
            }
        });
        controller.setupFooter(0, true);
        return controller;
    }

    private static List<String> items(int n) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            items.add("item " + i);
        }
        return items;
    }

    @Test
    public void scrollingToTheEndLoadsMoreAndTheFailedFooterRetries() {
        PagedViewController controller = controller(1);
        activity.setContentView(controller.getPullListView());
        ListView list = controller.getListView();
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(40)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("top of a long list loads nothing", 0, loads.get());

        list.setSelection(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());
        assertEquals(40, controller.getLoadedPosition());

        controller.showLoading();
        controller.showLoading();
        assertEquals("one loading footer + the pull frame", 2, list.getFooterViewsCount());
        TextView footer = (TextView) list.getAdapter().getView(41, null, list);
        assertFalse("no retry tap while loading", footer.isEnabled());

        controller.showFailed();
        assertEquals("加载失败，点击重试", footer.getText().toString());
        footer.performClick();
        assertEquals(2, loads.get());
        assertTrue(footer.getText().toString().startsWith("正在加载"));
        assertFalse(footer.isEnabled());

        controller.hideLoading();
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void recyclerListCarriesTheLoadingFooterUnderItsKey() {
        PagedViewController controller = controller(2);
        controller.showLoading();
        assertEquals(1, controller.getRecyclerView().getFooterViewsCount());
        assertEquals("inline pull header + loading footer", 2, controller.getRecyclerView().getAdapter().getItemCount());
        controller.hideLoading();
        assertEquals(0, controller.getRecyclerView().getFooterViewsCount());
    }

    @Test
    public void recyclerListWithoutPullStillLoadsMore() {
        PagedViewController controller = new PagedViewController(activity, 2);
        controller.setupFooter(0, false);
        activity.setContentView(controller.getPullRecyclerView());
        assertEquals(PullToRefreshBase.Mode.DISABLED, controller.getPullRecyclerView().getMode());
        controller.showLoading();
        assertEquals(1, controller.getRecyclerView().getFooterViewsCount());
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUntilComplete() {
        PagedViewController controller = controller(1);
        final PullToRefreshBase<ListView> pull = controller.getPullListView();
        activity.setContentView(pull);
        controller.getListView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items(3)));
        shadowOf(Looper.getMainLooper()).idle();
        final AtomicInteger refreshes = new AtomicInteger();
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase<?> view) {
                refreshes.incrementAndGet();
            }
        });

        drag(pull, 20);
        assertEquals("a short pull springs back", 0, refreshes.get());
        drag(pull, 600);
        assertEquals(1, refreshes.get());
        assertTrue(pull.isRefreshing());
        pull.onRefreshComplete();
        assertFalse(pull.isRefreshing());

        pull.setMode(PullToRefreshBase.Mode.DISABLED);
        drag(pull, 600);
        assertEquals(1, refreshes.get());
    }

    private static void drag(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
