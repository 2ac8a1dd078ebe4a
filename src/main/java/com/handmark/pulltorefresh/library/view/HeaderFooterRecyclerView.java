package com.handmark.pulltorefresh.library.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A RecyclerView with keyed header and footer views around its adapter's items, as ListView has.
 * Its adapter (getAdapter) counts the headers and footers too.
 */
public class HeaderFooterRecyclerView extends RecyclerView {
    /** View types of header and footer views, one per view, below any adapter's own. */
    private final Map<View, Integer> viewTypes = new HashMap<>();
    private final LinkedHashMap<String, View> headers = new LinkedHashMap<>();
    private final LinkedHashMap<String, View> footers = new LinkedHashMap<>();
    private final WrapAdapter wrapper = new WrapAdapter();

    public HeaderFooterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(wrapper);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapper.setInner(adapter);
    }

    /** Adds (or replaces) the header view under key. */
    public void addHeaderView(String key, View view) {
        headers.put(key, view);
        wrapper.notifyDataSetChanged();
    }

    /** Adds (or replaces) the footer view under key. */
    public void addFooterView(String key, View view) {
        footers.put(key, view);
        wrapper.notifyDataSetChanged();
    }

    /** Removes the header view under key. */
    public void removeHeaderView(String key) {
        if (headers.remove(key) != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /** Removes the footer view under key. */
    public void removeFooterView(String key) {
        if (footers.remove(key) != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    public int getHeaderViewsCount() {
        return headers.size();
    }

    public int getFooterViewsCount() {
        return footers.size();
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) getLayoutManager() : null;
    }

    public int getFirstVisiblePosition() {
        LinearLayoutManager manager = getLinearLayoutManager();
        return manager == null ? NO_POSITION : manager.findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        LinearLayoutManager manager = getLinearLayoutManager();
        return manager == null ? NO_POSITION : manager.findLastVisibleItemPosition();
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {
        private Adapter<ViewHolder> inner;
        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        @SuppressWarnings("unchecked")
        void setInner(Adapter adapter) {
            if (inner != null) {
                inner.unregisterAdapterDataObserver(observer);
            }
            inner = adapter;
            if (inner != null) {
                inner.registerAdapterDataObserver(observer);
            }
            notifyDataSetChanged();
        }

        private int innerCount() {
            return inner == null ? 0 : inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headers.size() + innerCount() + footers.size();
        }

        private int typeOf(View view) {
            Integer type = viewTypes.get(view);
            if (type == null) {
                type = Integer.MIN_VALUE + viewTypes.size();
                viewTypes.put(view, type);
            }
            return type;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return typeOf(new ArrayList<>(headers.values()).get(position));
            }
            int inside = position - headers.size();
            if (inside < innerCount()) {
                return inner.getItemViewType(inside);
            }
            return typeOf(new ArrayList<>(footers.values()).get(inside - innerCount()));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            for (Map.Entry<View, Integer> e : viewTypes.entrySet()) {
                if (e.getValue() == viewType) {
                    view = e.getKey();
                }
            }
            if (view == null) {
                return inner.onCreateViewHolder(parent, viewType);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inside = position - headers.size();
            if (inside >= 0 && inside < innerCount()) {
                inner.onBindViewHolder(holder, inside);
            }
        }
    }
}
