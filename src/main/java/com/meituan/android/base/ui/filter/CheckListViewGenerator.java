/*
 * Renders a checklist-type filter as a grid: a label with the filter name, followed by one button
 * per value entry, with one position checked. Tapping a button checks it and writes its value key
 * into the shared QueryFilter, or removes the filter key when the value key is empty. The initial
 * check comes from the value already stored for the filter key.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.base.ui.R;
import com.meituan.android.base.ui.widget.InProportionGridLayout;
import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

import java.util.ArrayList;
import java.util.Map;

public class CheckListViewGenerator extends FilterViewGenerator {

    public CheckListViewGenerator(Context context) {
        super(context);

    }

    public CheckListViewGenerator(Context context, Filter dealFilter, QueryFilter queryFilter) {
        super(context, dealFilter, queryFilter);
    }

    @Override
    public View viewGenerator(View convertView, ViewGroup parent) {
        int defaultMargin = dp2px(12);
        int padding = dp2px(10);
        int rowIntervalPx = dp2px(3);

        final InProportionGridLayout gridLayout = getGridLayout();
        gridLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gridLayout.setPadding(defaultMargin, 0, defaultMargin, padding);
        gridLayout.setOrientation(LinearLayout.VERTICAL);
        gridLayout.setRowSpace(3);
        gridLayout.setColumnSpace(3);

        //Key
        TextView keyView = (TextView) mInflater.inflate(R.layout.listitem_filter_textview, null);
        keyView.setPadding(rowIntervalPx, padding, rowIntervalPx, padding);
        keyView.setText(dealFilter.getName());
        // The label goes in at index 0, ahead of the buttons that the adapter adds.
        gridLayout.addView(keyView, 0);

        //value
        final ArrayList<String> keys = new ArrayList<String>(dealFilter.getValues().keySet());
        ArrayList<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(dealFilter.getValues().entrySet());
        gridLayout.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickAction(gridLayout, keys, view);
            }
        });
        int width = (parent.getWidth() - defaultMargin * 2) / FilterAdapter.COUNT_PER_ROW;
        gridLayout.setAdapter(new FilterGridLayoutAdapter(mContext, entries), FilterAdapter.COUNT_PER_ROW, width, 35);
        setDefaultItems(gridLayout, keys);
        return gridLayout;
    }

    protected void setDefaultItems(InProportionGridLayout gridLayout, ArrayList<String> keys) {
        // When the filter key is absent, the empty string is searched for. getDefaultPosition
        // falls back to 0 when no key matches.
        String selectedKey =  queryFilter.containsKey(dealFilter.getKey()) ? queryFilter.get(dealFilter.getKey()) : "";
        int i = getDefaultPosition(selectedKey, keys);
        gridLayout.check(i);
    }

    /**
     * Factory hook so that subclasses can supply a different grid.
     */
    protected InProportionGridLayout getGridLayout() {
        return new InProportionGridLayout(mContext);
    }

    protected void clickAction(InProportionGridLayout gridLayout, ArrayList<String> keys, View v) {
        // Reads the entry from the tapped view's tag and checks the grid position of that entry's
        // key.
        final Map.Entry<String, String> item = (Map.Entry<String, String>) v.getTag();
        gridLayout.check(keys.indexOf(item.getKey()));
        // An empty key removes the filter entirely instead of storing an empty value.
        if ("".equals(item.getKey())) {
            queryFilter.remove(dealFilter.getKey());
        } else {
            queryFilter.put(dealFilter.getKey(), item.getKey());
        }
    }

    /**
     * Linear search that returns the index of defaultValue in keys, or 0 when it is absent. With
     * keys [a, b, c], "b" gives 1 and "z" gives 0.
     */
    protected int getDefaultPosition(String defaultValue, ArrayList<String> keys) {
        int defaultPosition = 0;
        for (String string : keys) {
            if (defaultValue.equals(string)) {
                break;
            }
            defaultPosition++;
        }
        if (defaultPosition >= keys.size()) {
            defaultPosition = 0;
        }
        return defaultPosition;
    }
}
