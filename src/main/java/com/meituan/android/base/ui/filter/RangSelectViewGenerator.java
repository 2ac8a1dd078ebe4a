/*
 * Builds one filter row: a name label plus a range seek bar whose stops are the filter's value
 * labels. It reads any existing selection from the shared query filter and writes the chosen range
 * back to it. The query value takes the form "leftKey~rightKey", and the key is removed when the
 * whole span is selected.
 */
package com.meituan.android.base.ui.filter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.base.ui.R;
import com.meituan.android.widget.RangeSeekBar;
import com.sankuai.meituan.model.datarequest.QueryFilter;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RangSelectViewGenerator extends FilterViewGenerator {

    /**
     * When true, touching the seek bar does not ask the parent to stop intercepting, so an
     * enclosing scroll container can still take the gesture.
     */
    private boolean disableTouch;

    public RangSelectViewGenerator(Context context) {
        super(context);
    }

    public RangSelectViewGenerator(Context context, Filter dealFilter, QueryFilter queryFilter) {
        super(context, dealFilter, queryFilter);
    }

    public RangSelectViewGenerator(Context context, Filter dealFilter, QueryFilter queryFilter, boolean disableTouch) {
        this(context, dealFilter, queryFilter);
        this.disableTouch = disableTouch;
    }

    @Override
    public View viewGenerator(View converView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_filter_rangeselect, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(this.dealFilter.getName());
        RangeSeekBar rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.seekbar);
        List<String> keys = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        // Keys and labels are gathered in the same pass, so seek bar index i always maps to key i;
        // the query filter stores keys, while the bar shows labels.
        for (Map.Entry<String, String> entry : this.dealFilter.getValues().entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        // By default the whole span is selected; with no values maxIndex is -1.
        int minIndex = 0;
        int maxIndex = keys.size() - 1;
        if (this.queryFilter.containsKey(this.dealFilter.getKey())) {
            // A stored value such as "100~500" becomes the indices of those two keys. If it is not
            // exactly two parts, or either key is unknown, the full span is kept.
            String[] selectValues = this.queryFilter.get(this.dealFilter.getKey()).split("~");
            if (selectValues.length == 2) {
                int leftIndex = keys.indexOf(selectValues[0]);
                int rightIndex = keys.indexOf(selectValues[1]);
                if (leftIndex >= 0 && rightIndex >= 0) {
                    minIndex = leftIndex;
                    maxIndex = rightIndex;
                }
            }
        }
        rangeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!disableTouch) {
                    // Returning false below lets the seek bar still handle the touch itself; this
                    // only keeps the parent from stealing the drag.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        rangeSeekBar.setData(values, new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar rangeSeekBar, int leftIndex, int rightIndex) {
                // A full-span selection means no constraint, so the key is dropped. Otherwise,
                // with keys [0, 100, 500] and indices 1..2, the stored value is "100~500".
                if (leftIndex == 0 && rightIndex == dealFilter.getValues().size() - 1) {
                    queryFilter.remove(dealFilter.getKey());
                } else {
                    queryFilter.put(dealFilter.getKey(), keys.get(leftIndex) + "~" + keys.get(rightIndex));
                }
            }
        }, minIndex, maxIndex);
        return view;
    }

}
