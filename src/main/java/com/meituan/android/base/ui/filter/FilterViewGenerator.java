/*
 * Base class for the per-type row builders. It holds the context, an inflater, the Filter being
 * shown and the QueryFilter that a row edits in place, plus display metrics for dp conversion.
 * Subclasses implement viewGenerator to build a row and change queryFilter when the row is tapped.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

public abstract class FilterViewGenerator {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected Filter dealFilter;

    protected QueryFilter queryFilter;

    private final DisplayMetrics metrics;

    protected FilterOnClickListener filterOnClickListener;

    /**
     * The context must be non-null; its inflater service and display metrics are captured once
     * here.
     */
    public FilterViewGenerator(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        metrics = resources.getDisplayMetrics();
    }

    public FilterViewGenerator(Context context, Filter dealFilter, QueryFilter queryFilter) {
        this(context);
        this.dealFilter = dealFilter;
        this.queryFilter = queryFilter;
    }

    public void setFilterOnClickListener(FilterOnClickListener filterOnClickListener) {
        this.filterOnClickListener = filterOnClickListener;
    }

    public interface FilterOnClickListener {
        void onClick();
    }

    /**
     * Truncates rather than rounds: at density 1.5, 10 dp gives 15 and 3 dp gives 4, since 4.5 is
     * truncated.
     */
    protected int dp2px(int dpValue) {
        return (int) (metrics.density * dpValue);
    }

    /**
     * 根据dealFilter属性动态生成view
     */
    public abstract View viewGenerator(View convertView, ViewGroup parent);

}
