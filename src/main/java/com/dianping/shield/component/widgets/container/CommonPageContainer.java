package com.dianping.shield.component.widgets.container;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dianping.agentsdk.pagecontainer.AutoOffsetPageContainer;
import com.dianping.agentsdk.pagecontainer.RecyclerPageContainer;
import com.dianping.shield.component.R;
import com.dianping.shield.component.entity.LayoutManagerType;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.component.widgets.container.delegate.LoadErrorDelegate;
import com.dianping.shield.component.widgets.container.delegate.PageContainerDelegate;
import com.dianping.shield.component.widgets.container.delegate.PageLayoutDelegate;
import com.dianping.shield.entity.PageDividerTheme;
import com.dianping.shield.entity.ScrollNode;
import com.dianping.shield.feature.ShieldFeature;
import com.dianping.shield.layoutmanager.TopLinearLayoutManager;
import com.dianping.voyager.widgets.container.GCPullToRefreshRecyclerView;
import com.dianping.voyager.widgets.container.LoadErrorEmptyView;
import com.dianping.voyager.widgets.container.PullToRefreshBase;

/**
 * The usual container of a shield page: a pull-to-refresh list of the agents' cells over the
 * page background, with a loading / error view in place of the list while the page loads or has
 * failed. Its layout slots are run by the container delegates.
 */
public class CommonPageContainer extends PageContainer<RecyclerView>
        implements RecyclerPageContainer, AutoOffsetPageContainer, ShieldFeature, PageMaskContainer {
    private final PageContainerDelegate pageContainerDelegate;
    private final LoadErrorDelegate loadErrorDelegate;
    private final PageLayoutDelegate pageLayoutDelegate;
    private final PageSetting pageSetting = new PageSetting();
    private PageContainerRecyclerView recyclerView;
    private LayoutManagerType layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
    private ShieldFeature cellFeature;
    private View rootView;

    public CommonPageContainer(Context context) {
        super(context);
        pageContainerDelegate = new PageContainerDelegate(context);
        loadErrorDelegate = new LoadErrorDelegate(context);
        pageLayoutDelegate = new PageLayoutDelegate(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(context);
        rootView = root;
        root.addView(slot(new FrameLayout(context), R.id.page_bg_layout));
        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.content_layout);
        content.addView(slot(new FrameLayout(context), R.id.rv_bg_layout));
        recyclerView = new PageContainerRecyclerView(context);
        recyclerView.setId(R.id.pagecontainer_recyclerview);
        recyclerView.setLayoutManager(layoutManagerType == LayoutManagerType.STAGGERED_GRID_LAYOUT_MANAGER
                ? new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) : new TopLinearLayoutManager(context));
        GCPullToRefreshRecyclerView pullView = new GCPullToRefreshRecyclerView(context, recyclerView);
        content.addView(pullView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.addView(slot(new FrameLayout(context), R.id.rv_mask_layout));
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LoadErrorEmptyView loadView = new LoadErrorEmptyView(context);
        root.addView(slot(loadView, R.id.load_data_view));
        root.addView(slot(new FrameLayout(context), R.id.page_mask_layout));

        pageContainerDelegate.setRootView(root);
        pageContainerDelegate.setLayoutManager(recyclerView.getLayoutManager());
        pageContainerDelegate.attachHost(pullView);
        loadErrorDelegate.setRootView(root);
        loadErrorDelegate.attachHost(pullView);
        pageLayoutDelegate.setRootView(root);
        pageLayoutDelegate.attachHost(root);
        applyPageSetting();
        return root;
    }

    private static View slot(View view, int id) {
        view.setId(id);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public RecyclerView getAgentContainerView() {
        return recyclerView;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /** Set before the view is made: a staggered grid or a list. */
    public void setLayoutManagerType(LayoutManagerType type) {
        layoutManagerType = type;
    }

    public void setOnRetryListener(LoadErrorEmptyView.OnRetryListener listener) {
        loadErrorDelegate.setRetryListener(listener);
    }

    public void setRefreshMode(PullToRefreshBase.RefreshConfig mode) {
        loadErrorDelegate.setMode(mode);
    }

    public void setOnRefreshListener(ContainerHost.OnRefreshListener listener) {
        loadErrorDelegate.setRefreshListener(listener);
    }

    public void showLoading() {
        loadErrorDelegate.showLoading();
    }

    public void showError() {
        loadErrorDelegate.showError();
    }

    public void showSuccess() {
        loadErrorDelegate.reset();
    }

    public void setPageBackgroundColor(int color) {
        pageLayoutDelegate.setRootBackgroundColor(color);
    }

    public void setModuleBackgroundColor(int color) {
        pageLayoutDelegate.setContentBackgroundColor(color);
    }

    public PageSetting getPageSetting() {
        return pageSetting;
    }

    private void applyPageSetting() {
        float density = context.getResources().getDisplayMetrics().density;
        recyclerMargin.left = (int) (pageSetting.leftMargin * density + 0.5f);
        recyclerMargin.right = (int) (pageSetting.rightMargin * density + 0.5f);
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerMargin.left, recyclerView.getPaddingTop(), recyclerMargin.right, recyclerView.getPaddingBottom());
        }
    }

    @Override
    public void setAutoOffset(int offset) {
        pageContainerDelegate.setAutoOffset(offset);
    }

    @Override
    public int getAutoOffset() {
        return pageContainerDelegate.getAutoOffset();
    }

    /** The page's cells (its cell manager) that scroll and theme for this container. */
    public void setCellFeature(ShieldFeature cellFeature) {
        this.cellFeature = cellFeature;
    }

    @Override
    public void scrollToNode(ScrollNode node) {
        if (cellFeature != null) {
            cellFeature.scrollToNode(node);
        }
    }

    @Override
    public void setPageDividerTheme(PageDividerTheme theme) {
        if (cellFeature != null) {
            cellFeature.setPageDividerTheme(theme);
        }
    }

    @Override
    public int getScrollOffset() {
        return recyclerView == null ? 0 : recyclerView.computeVerticalScrollOffset();
    }

    /** The page's left and right margins (dp) of its modules. */
    /** The layer over the page where a module's hover view floats. */
    @Override
    public ViewGroup getPageMaskLayout() {
        return rootView == null ? null : (ViewGroup) rootView.findViewById(R.id.page_mask_layout);
    }

    /** A layer behind the whole page; it stays put. */
    public void addPageBackgroundView(View view, ViewGroup.LayoutParams params) {
        addToSlot(R.id.page_bg_layout, view, params);
    }

    /** A layer over the whole page; it stays put. */
    public void addPageMaskView(View view, ViewGroup.LayoutParams params) {
        addToSlot(R.id.page_mask_layout, view, params);
    }

    /** A layer behind the list whose picture moves up with the list as it scrolls. */
    public void addRecyclerBackgroundView(View view, View scrollingView, ViewGroup.LayoutParams params) {
        addToSlot(R.id.rv_bg_layout, view, params);
        followScroll(scrollingView);
    }

    /** A layer over the list whose picture moves up with the list as it scrolls. */
    public void addRecyclerMaskView(View view, View scrollingView, ViewGroup.LayoutParams params) {
        addToSlot(R.id.rv_mask_layout, view, params);
        followScroll(scrollingView);
    }

    private void addToSlot(int slotId, View view, ViewGroup.LayoutParams params) {
        ViewGroup slot = rootView == null ? null : (ViewGroup) rootView.findViewById(slotId);
        if (slot != null) {
            slot.addView(view, params);
        }
    }

    private void followScroll(final View scrollingView) {
        if (recyclerView == null || scrollingView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                scrollingView.setTranslationY(-view.computeVerticalScrollOffset());
            }
        });
    }

    public class PageSetting {
        int leftMargin;
        int rightMargin;

        public void setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
            applyPageSetting();
        }

        public void setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
            applyPageSetting();
        }
    }
}
