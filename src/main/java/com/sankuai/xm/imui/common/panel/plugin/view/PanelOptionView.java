/*
 * Abstract bottom-aligned panel that pairs an optional horizontal tab bar with a paged option grid
 * and a page indicator. Subclasses supply the tab adapter and one GridPagerAdapter per tab, and
 * both are requested from the constructor, before subclass field initializers run. Clicking a tab
 * swaps the pager to that tab's grid, moves the highlight by rebinding the old and new tab, and
 * re-checks whether the indicator is needed.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.xm.base.trace.TraceHelper;
import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.DisplayUtils;
import com.sankuai.xm.imui.common.view.viewpagerindicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class PanelOptionView extends LinearLayout {

    protected ViewPager viewPager;
    protected ViewPagerIndicator tabIndicator;
    protected RecyclerView tabRecycler;

    private TabAdapter tabAdapter;
    /**
     * Indexed by tab position and filled only in the constructor, so tab view types must stay
     * below its size.
     */
    private List<GridPagerAdapter> pagerAdapters = new ArrayList<>();

    public PanelOptionView(Context context) {
        this(context, null);
    }

    public PanelOptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.xm_sdk_send_panel_option_view, this);

        viewPager = (ViewPager) findViewById(R.id.option_view_pager);
        tabIndicator = (ViewPagerIndicator) findViewById(R.id.option_view_indicator);
        tabRecycler = (RecyclerView) findViewById(R.id.option_view_tab);

        // One pager adapter per tab, or a single one when there is no tab bar.
        int pageCount = 1;
        TabAdapter tabAdapter = createTabAdapter();
        // A null tab adapter hides the tab bar, and a tab adapter with zero items still yields one
        // page.
        if (tabAdapter != null) {
            this.tabAdapter = tabAdapter;
            tabRecycler.setVisibility(VISIBLE);
            tabRecycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            tabRecycler.setLayoutManager(layoutManager);
            tabRecycler.setAdapter(this.tabAdapter);
            if (this.tabAdapter.getItemCount() > 0) {
                pageCount = this.tabAdapter.getItemCount();
            }
        } else {
            tabRecycler.setVisibility(GONE);
        }

        for (int i = 0; i < pageCount; i++) {
            pagerAdapters.add(createPagerAdapter(i));
        }
        if (!CollectionUtils2.isEmpty(pagerAdapters)) {
            viewPager.setVisibility(VISIBLE);
            viewPager.setPageMargin(DisplayUtils.dpToPx(context, 16.0F));
            // The first grid is shown at start; with tabs it is set again when the first tab's
            // self-click runs.
            viewPager.setAdapter(pagerAdapters.get(0));
        } else {
            viewPager.setVisibility(GONE);
        }

        // With tabs, selectedPosition is still -1 here, so getCurrentViewPagerAdapter returns
        // null, isSinglePage is false and the indicator starts visible until a tab click re-checks
        // it.
        tabIndicator.setViewPager(viewPager);
        ((View) tabIndicator).setVisibility(isSinglePage() ? GONE : VISIBLE);

        // Turning off change animations lets the notifyItemChanged calls that move the highlight
        // rebind tabs without a cross-fade.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) tabRecycler.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
    }

    public TabAdapter getTabBarAdapter() {
        return tabAdapter;
    }

    public GridPagerAdapter getCurrentViewPagerAdapter() {
        // With tabs, the selected position picks the adapter, and an unset (-1) or out-of-range
        // selection gives null. Without tabs, the single adapter is returned.
        if (getTabBarAdapter() != null) {
            int index = getTabBarAdapter().getSelectedPosition();
            if (index >= 0 && index < pagerAdapters.size()) {
                return pagerAdapters.get(index);
            }
        } else if (pagerAdapters.size() > 0) {
            return pagerAdapters.get(0);
        }
        return null;
    }

    protected boolean isSinglePage() {
        GridPagerAdapter pagerAdapter = getCurrentViewPagerAdapter();
        // A null adapter counts as not single, so the indicator stays visible while nothing is
        // selected.
        return pagerAdapter != null && pagerAdapter.getCount() < 2;
    }

    protected abstract TabAdapter createTabAdapter();

    protected abstract GridPagerAdapter createPagerAdapter(int page);

    public class TabAdapter extends PanelAdapter {
        /**
         * -1 means no tab is selected yet; only tab clicks change it.
         */
        int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItemHolder((PanelItemProvider.BaseHolder) viewHolder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
            bindItemHolderWithPayloads((PanelItemProvider.BaseHolder) viewHolder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public PanelItemProvider.BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            final PanelItemProvider.BaseHolder holder = super.createItemHolder(parent, viewType);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewType equals the tab's adapter position, so it picks this tab's grid; the
                    // pager is given the adapter on every click, even on the tab already selected.
                    viewPager.setAdapter(pagerAdapters.get(viewType));
                    int position = holder.getLayoutPosition();
                    // Only a change of tab rebinds: the old tab (if any) and the new one are
                    // notified, so bindItemHolder clears and sets their backgrounds.
                    if (position != selectedPosition) {
                        int original = selectedPosition;
                        selectedPosition = position;
                        if (original >= 0) {
                            notifyItemChanged(original);
                        }
                        notifyItemChanged(position);
                        selectedPosition = position;
                        ((View) tabIndicator).setVisibility(isSinglePage() ? GONE : VISIBLE);
                    }
                    // Highlights the clicked view at once, without waiting for the rebind.
                    v.setBackgroundResource(R.color.xm_sdk_panel_bg);
                }
            });

            // The first tab selects itself once it is laid out.
            final View itemView = holder.itemView;
            if (viewType == 0) {
                itemView.post(new Runnable() {

                    // The trace context is captured when the runnable is built and entered around
                    // the click, so the posted click runs under it.
                    private TraceInfo traceInfo = TraceHelper.begin();

                    @Override
                    public void run() {
                        TraceHelper.enter(traceInfo);
                        itemView.performClick();
                        TraceHelper.exit(traceInfo);
                    }
                });
            }
            return holder;
        }

        public void bindItemHolderWithPayloads(PanelItemProvider.BaseHolder holder, int position, List<Object> payloads) {
            // RecyclerView's default payload overload falls back to the two-argument
            // onBindViewHolder, so payloads are ignored and every partial update is a full rebind.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void bindItemHolder(PanelItemProvider.BaseHolder holder, int position) {
            super.bindItemHolder(holder, position);
            if (holder != null && holder.itemView != null) {
                // The selected tab gets the panel background colour, and resource 0 clears the
                // background of every other tab.
                holder.itemView.setBackgroundResource(selectedPosition == holder.getLayoutPosition() ? R.color.xm_sdk_panel_bg : 0);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }
}
