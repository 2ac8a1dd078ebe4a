/*
 * Drives the page-container delegates and widgets inside real Robolectric views: load-error
 * switching and pull-to-refresh, the pinned bottom view, page and list background slots, pull mode
 * with auto offset, header stretching and lazy fragment loading. Each test builds a view tree
 * whose slots carry the R.id values the delegate looks up. It then calls setRootView, the setters
 * and attachHost in that order and checks visibility, children, translations or sizes. Touch input
 * is synthesised with touch and drag, and show lays the tree out in an 800 px tall window so
 * scroll and pull distances are predictable.
 */
package com.dianping.shield.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.PullListener;
import com.dianping.shield.component.widgets.container.ContainerHost;
import com.dianping.shield.component.widgets.container.HeaderStretchHelper;
import com.dianping.shield.component.widgets.container.delegate.FloatCoverDelegate;
import com.dianping.shield.component.widgets.container.delegate.LoadErrorDelegate;
import com.dianping.shield.component.widgets.container.delegate.PageContainerDelegate;
import com.dianping.shield.component.widgets.container.delegate.PageLayoutDelegate;
import com.dianping.shield.components.scrolltab.LazyLoadShieldFragment;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.dianping.voyager.widgets.container.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class ShieldPageContainerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Context context = activity;

    /**
     * Builds an event at x = 10 with no meta state; down time and event time are both now.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
    }

    /**
     * Sends DOWN at the first y, MOVE through each later y, and UP at the last one, so at least
     * one y is required.
     */
    private static void drag(View view, float... ys) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, ys[0]));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, ys[i]));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, ys[ys.length - 1]));
    }

    /**
     * The id is what lets the delegates find this view inside the root.
     */
    private static <T extends View> T add(ViewGroup root, T view, int id) {
        view.setId(id);
        root.addView(view);
        return view;
    }

    /**
     * Every item is exactly 100 px tall, which the offset checks below rely on; for example, 30
     * items make 3000 px of content.
     */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> items(final int count) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return count; }
        };
    }

    /**
     * Idling the main looper runs the pending layout pass and posted work before the assertions.
     */
    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loadErrorDelegateSwitchesContentAndStateAndRefreshes() {
        FrameLayout root = new FrameLayout(context);
        GCPullToRefreshRecyclerView host = new GCPullToRefreshRecyclerView(context);
        LoadErrorEmptyView loadView = add(root, new LoadErrorEmptyView(context), R.id.load_data_view);
        RelativeLayout content = add(root, new RelativeLayout(context), R.id.content_layout);
        final int[] calls = new int[2];
        LoadErrorDelegate delegate = new LoadErrorDelegate(context);
        delegate.setRootView(root);
        delegate.setRetryListener(v -> calls[0]++);
        delegate.setRefreshListener(refreshView -> calls[1]++);
        // The error state is set before the host is attached, and it is still applied to the views
        // in the root.
        delegate.showError();
        delegate.attachHost(host);

        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loadView.getVisibility());
        // Child 1 of the load view acts as the retry button and reaches the retry listener.
        loadView.getChildAt(1).performClick();
        assertEquals(1, calls[0]);

        delegate.reset();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loadView.getVisibility());

        show(host);
        // A 400 px downward drag from the top is enough to start a refresh and call the refresh
        // listener once.
        drag(host, 0, 20, 300, 400);
        assertEquals(1, calls[1]);
        assertTrue(host.isRefreshing());
        // Switching to loading ends the running refresh, shows child 0 of the load view and hides
        // the content again.
        delegate.showLoading();
        assertFalse(host.isRefreshing());
        assertEquals(View.VISIBLE, loadView.getChildAt(0).getVisibility());
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void floatCoverPinsOneBottomView() {
        FrameLayout root = new FrameLayout(context);
        add(root, new RelativeLayout(context), R.id.floatcover_layout);
        FrameLayout bottom = add(root, new FrameLayout(context), R.id.bottom_view);
        FloatCoverDelegate delegate = new FloatCoverDelegate(context);
        delegate.setRootView(root);
        delegate.attachHost(root);
        View bar = new View(context);
        // The bar already has a parent, so setBottomView must move it into the bottom slot's first
        // child.
        new FrameLayout(context).addView(bar);

        assertTrue(delegate.setBottomView(bar));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertSame(bar, ((ViewGroup) bottom.getChildAt(0)).getChildAt(0));
        // Passing null returns false, hides the slot and empties its inner container.
        assertFalse(delegate.setBottomView(null));
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(0, ((ViewGroup) bottom.getChildAt(0)).getChildCount());
    }

    @Test
    public void pageLayoutFillsSlotsAndMovesTheListBackgroundWithTheContent() {
        FrameLayout root = new FrameLayout(context);
        FrameLayout pageBg = add(root, new FrameLayout(context), R.id.page_bg_layout);
        add(root, new FrameLayout(context), R.id.page_mask_layout);
        add(root, new FrameLayout(context), R.id.rv_bg_layout);
        add(root, new FrameLayout(context), R.id.rv_mask_layout);
        RelativeLayout content = add(root, new RelativeLayout(context), R.id.content_layout);
        ContainerHost host = new ContainerHost(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(items(30));
        host.setContentView(list);
        root.addView(host);

        PageLayoutDelegate delegate = new PageLayoutDelegate(context);
        delegate.setRootView(root);
        // The colour is set before attachHost and lands on the content layout as a ColorDrawable.
        delegate.setContentBackgroundColor(0xFF00FF00);
        View bg = new View(context);
        delegate.setPageBgView(bg, new FrameLayout.LayoutParams(10, 10));
        delegate.attachHost(root);
        assertSame(bg, pageBg.getChildAt(0));
        assertEquals(0xFF00FF00, ((android.graphics.drawable.ColorDrawable) content.getBackground()).getColor());

        View moving = new View(context);
        delegate.setScrollHelper(host);
        delegate.setRvBgView(new View(context), moving, new FrameLayout.LayoutParams(10, 10));
        show(root);
        // With 100 px items the list can scroll 150 px, and the moving background follows it to a
        // translationY of −150.
        list.scrollBy(0, 150);
        assertEquals(-150f, moving.getTranslationY(), 0.5f);
    }

    @Test
    public void pageContainerDelegateAppliesPullModeAndAutoOffset() {
        PageContainerRecyclerView list = new PageContainerRecyclerView(context, null);
        TopLinearLayoutManager layoutManager = new TopLinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        list.setAdapter(items(30));
        final int[] pulled = {0};
        PageContainerDelegate delegate = new PageContainerDelegate(context);
        delegate.setRootView(list);
        delegate.setLayoutManager(layoutManager);
        delegate.setPullListener(new PullListener() {
            public void onPullOffset(int offset, int currentScrollY, boolean top) { }
            public void onPullProgress(int distance, int threshold) { pulled[0] = distance; }
        });
        delegate.setAutoOffset(60);
        // With pulling disabled, the 200 px drag below must not start a pull.
        delegate.setPullMode(ContainerHost.PullMode.DISABLED);
        delegate.attachHost(list);
        show(list);
        assertEquals(60, delegate.getAutoOffset());

        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        assertFalse(delegate.isPulling());
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));

        delegate.setPullMode(ContainerHost.PullMode.PULL_DOWN_TO_REFRESH);
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        assertTrue(delegate.isPulling());
        // A 200 px finger move reports a pull distance of 100 and shifts the list by 100 px, so
        // the list moves half the finger travel.
        assertEquals(100, pulled[0]);
        assertEquals(100f, list.getTranslationY(), 0.5f);
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200));
        // Releasing ends the pull and resets the reported distance to 0.
        assertFalse(delegate.isPulling());
        assertEquals(0, pulled[0]);

        layoutManager.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        // Item 10 begins at 10 × 100 = 1000 px, and the auto offset of 60 leaves it 60 px below
        // the top, giving a scroll offset of 940.
        assertEquals(10 * 100 - 60, list.computeVerticalScrollOffset());
    }

    @Test
    public void headerStretchesWhilePulledAndSpringsBack() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        View header = new View(context);
        page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        ContainerHost host = new ContainerHost(context);
        PageContainerRecyclerView list = new PageContainerRecyclerView(context, null);
        list.setAdapter(items(3));
        host.setContentView(list);
        page.addView(host, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        HeaderStretchHelper helper = new HeaderStretchHelper(host);
        helper.setHeaderView(header);
        show(page);

        host.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        host.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40));
        // A 40 px drag grows the 100 px header by half of that, to 120.
        assertEquals(120, header.getLayoutParams().height);
        ShadowLooper.idleMainLooper();
        host.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20));
        // Moving back to 20 px shrinks it in step, to 110.
        assertEquals(110, header.getLayoutParams().height);
        host.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20));
        // After release the header animates back to its 100 px height within 400 ms of looper
        // time.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(100, header.getLayoutParams().height);
    }

    @Test
    public void lazyLoadFragmentLoadsOnItsFirstVisibleHintOnly() {
        LazyLoadShieldFragment fragment = new LazyLoadShieldFragment();
        final int[] loads = {0};
        // The listener is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        fragment.setLazyLoadListener(() -> {
            loads[0]++;
            return kotlin.Unit.INSTANCE;
        });
        fragment.setUserVisibleHint(false);
        assertEquals(0, loads[0]);
        fragment.setUserVisibleHint(true);
        fragment.setUserVisibleHint(false);
        fragment.setUserVisibleHint(true);
        // The hint goes true twice, yet the load runs only on the first.
        assertEquals(1, loads[0]);
    }
}
