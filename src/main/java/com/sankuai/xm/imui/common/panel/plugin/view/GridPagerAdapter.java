/*
 * Splits the provider's items into ViewPager pages of columns × rows cells. Each page is a
 * vertical-grid RecyclerView that shows only its own slice. Pages are built and attached on demand
 * and removed when the pager drops them. The inner adapter adds pageIndex × pageSize to each local
 * position to get a global item index. The provider receives that index both as the view type when
 * creating a cell and as the position when binding it.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class GridPagerAdapter extends PagerAdapter {

    private PanelItemProvider optionProvider;
    private int columns = 4;
    private int rows = 2;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    @Override
    public int getCount() {
        // Ceiling division of the item count by the page size, and zero pages with no provider.
        // For example, 10 items at 4 × 2 give 10 / 8 = 1, plus 1 for the remainder of 2, so two
        // pages.
        int itemCount = 0;
        int pageSize = (columns * rows);
        if (optionProvider != null) {
            itemCount = optionProvider.getCount();
        }
        return itemCount / pageSize + ((itemCount % pageSize) > 0 ? 1 : 0);
    }

    public View createPageView(ViewGroup container, int position) {
        Context context = container.getContext();
        // Each page gets its own RecyclerView. It is added to the container here and returned as
        // the key object that isViewFromObject compares and destroyItem removes.
        RecyclerView optionRecycler = new RecyclerView(context);
        optionRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false);
        optionRecycler.setHasFixedSize(true);
        optionRecycler.setLayoutManager(layoutManager);
        optionRecycler.setAdapter(new GridPageAdapter(position));
        container.addView(optionRecycler);
        return optionRecycler;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public GridPagerAdapter setColumns(int columns) {
        // Non-positive values are ignored, which keeps columns × rows above zero for the divisions
        // in getCount and getItemCount.
        if (columns > 0) {
            this.columns = columns;
        }
        return this;
    }

    public int getColumns() {
        return columns;
    }

    public GridPagerAdapter setRows(int rows) {
        if (rows > 0) {
            this.rows = rows;
        }
        return this;
    }

    public int getRows() {
        return rows;
    }

    public GridPagerAdapter setOptionProvider(PanelItemProvider optionProvider) {
        this.optionProvider = optionProvider;
        return this;
    }

    private class GridPageAdapter extends RecyclerView.Adapter {

        int pageIndex;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindPageHolder((PanelItemProvider.BaseHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPageHolder(parent, viewType);
        }

        GridPageAdapter(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        // Each cell takes an equal share of the page's width and height.
        public PanelItemProvider.BaseHolder createPageHolder(ViewGroup parent, int viewType) {
            PanelItemProvider.BaseHolder holder = null;
            if (optionProvider != null) {
                holder = optionProvider.createItem(parent, viewType);
                // The size comes from the parent's current size, so the page must already be laid
                // out. For example, a 1080 × 400 page at 4 × 2 gives 270 × 200 cells.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() / columns, parent.getHeight() / rows));
            }
            return holder;
        }

        public void bindPageHolder(PanelItemProvider.BaseHolder holder, int position) {
            if (optionProvider != null) {
                // Converts the holder's position on this page to a global index. For example, cell
                // 3 on page 1 of a 4 × 2 grid binds item 3 + 1 × 8 = 11.
                optionProvider.bindItem(holder, holder.getLayoutPosition() + pageIndex * rows * columns);
            }
        }

        // The view type is the item's index across all pages.
        @Override
        public int getItemViewType(int position) {
            return pageIndex * (rows * columns) + position;
        }

        @Override
        public int getItemCount() {
            int itemCount = 0;
            int pageSize = (columns * rows);
            if (optionProvider != null) {
                itemCount = optionProvider.getCount();
            }
            // Pages before the last full one return pageSize, and the page after it returns the
            // remainder. With 10 items at 8 per page, page 0 gets 8 and page 1 gets 10 % 8 = 2.
            return itemCount / pageSize > pageIndex ? pageSize : itemCount % pageSize;
        }
    }
}
