package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.meituan.android.base.ui.UiInternalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays an adapter's items in rows of a fixed number of cells, each item as wide as the cells it
 * takes (getSpace); an item that doesn't fit the rest of a row starts the next one. Views added
 * before setAdapter stay above the rows. Each item's tag is its adapter item; one item is checked
 * at a time.
 */
public class InProportionGridLayout extends LinearLayout {
    private int rowSpace;
    private int columnSpace;
    private OnClickListener onItemClickListener;
    private final List<View> rows = new ArrayList<>();
    private final List<View> items = new ArrayList<>();

    public InProportionGridLayout(Context context) {
        this(context, null);
    }

    public InProportionGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Space between rows, in dp. */
    public void setRowSpace(int rowSpace) {
        this.rowSpace = rowSpace;
    }

    /** Space between items of a row, in dp. */
    public void setColumnSpace(int columnSpace) {
        this.columnSpace = columnSpace;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        onItemClickListener = listener;
        for (View item : items) {
            item.setOnClickListener(listener);
        }
    }

    /**
     * @param columns    cells a row has
     * @param cellWidth  width of one cell in px
     * @param cellHeight height of an item in dp
     */
    public void setAdapter(ScaleGridLayoutAdapter<?> adapter, int columns, int cellWidth, int cellHeight) {
        for (View row : rows) {
            removeView(row);
        }
        rows.clear();
        items.clear();
        int gap = UiInternalUtils.dp2px(getContext(), columnSpace);
        int height = UiInternalUtils.dp2px(getContext(), cellHeight);
        LinearLayout row = null;
        int used = columns;
        for (int i = 0; i < adapter.getCount(); i++) {
            int span = Math.min(columns, Math.max(1, adapter.getSpace(i)));
            if (used + span > columns) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = UiInternalUtils.dp2px(getContext(), rowSpace);
                addView(row, rowParams);
                rows.add(row);
                used = 0;
            }
            View item = adapter.getView(i);
            item.setTag(adapter.getItem(i));
            item.setOnClickListener(onItemClickListener);
            LayoutParams params = new LayoutParams(span * cellWidth - gap, height);
            params.rightMargin = gap;
            row.addView(item, params);
            items.add(item);
            used += span;
        }
    }

    /** Checks the item at position and unchecks the others (a position out of range unchecks all). */
    public void check(int position) {
        for (int i = 0; i < items.size(); i++) {
            View item = items.get(i);
            if (item instanceof Checkable) {
                ((Checkable) item).setChecked(i == position);
            } else {
                item.setSelected(i == position);
            }
        }
    }
}
